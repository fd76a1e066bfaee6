package login;

import result.BaseResult;

/**
 * LoginStatus
 */
public final class LoginStatus extends BaseResult {

}
