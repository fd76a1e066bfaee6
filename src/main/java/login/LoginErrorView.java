/*
 * View callbacks that the login presenter drives: two dialog variants whose buttons carry texts
 * and numeric action codes, plus success and failure outcomes.
 */
package login;

import mvp.IView;

/**
 * LoginErrorView
 */
public interface LoginErrorView extends IView {

    void showDialogWithAction(String content, String confirmTxt, int confirmAction,
            String cancelTxt, int cancelAction);

    void showDialogWithSecondary(String message, String confirmTxt, int confirmAction,
            String cancelTxt, int cancelAction);

    void onLoginSuccess(LoginResponse result);

    void onLoginFailure(int code, String errorMsg);
}
