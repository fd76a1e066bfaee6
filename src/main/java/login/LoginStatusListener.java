/*
 * Receives LoginController's outcomes: the SDK is closed, a game notice, or a final LoginResult.
 */
package login;

import result.LoginResult;

/**
 * LoginStatusListener
 */
public interface LoginStatusListener {

    void onClose();

    void onNotice(GameInfo gameInfo);

    void onResult(LoginResult result);
}
