/*
 * Callback pair for a login outcome: a LoginResult on success, or a code and message on error.
 */
package login;

import result.LoginResult;

/**
 * LoginResultListener
 */
public interface LoginResultListener {

    void onSuccess(LoginResult result);

    void onError(int code, String msg);
}
