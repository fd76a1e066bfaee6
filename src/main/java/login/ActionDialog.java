/*
 * Wires a two-button dialog so each button runs a numeric action code chosen by the caller, and
 * dispatches that code in one switch. Code 20005 reports a cancelled action to the SDK's login
 * listener. Code 20003 dismisses the dialog, reports an exit result and closes the app. Code 20004
 * reopens login through LoginManager, and any other code is only logged.
 */
package login;

import android.view.View;

import callback.LoginListener;
import dialog.CommonDialog;
import result.BaseResult;
import result.LoginResult;
import util.AppUtils;
import util.ClickUtils;
import util.LogUtils;

/**
 * ActionDialog
 */
public final class ActionDialog extends CommonDialog {

    /**
     * The left button runs confirmAction and the right button runs cancelAction. Both values are
     * captured by the anonymous listeners when this method is called.
     */
    public final void setButtons(final int confirmAction, final int cancelAction) {
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                handleAction(confirmAction);
            }
        });
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                handleAction(cancelAction);
            }
        });
    }

    private void handleAction(final int action) {
        LogUtils.debug(this.tag, "handleAction action:" + action);
        switch (action) {
            case 20005:
                if (LoginSdk.getListener() != null) {
                    BaseResult result = LoginResult.actionCancelled();
                    LoginSdk.getListener().onFailed(result.getCode(), result.getMessage());
                }
                break;
            case 20003:
                // When ClickUtils.isFastClick reports a rapid repeat, the tap is dropped before
                // dismissing, so one accepted tap reports exit once.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                dismiss();
                LoginListener listener = LoginSdk.getListener();
                if (listener != null) {
                    BaseResult result = LoginResult.exitGame();
                    listener.onFailed(result.getCode(), result.getMessage());
                }
                // The listener is notified before exitApp, so it receives the exit result before
                // the app closes.
                AppUtils.exitApp(activity);
                break;
            case 20004:
                LoginManager.getInstance().showLogin(activity);
                break;
        }
    }
}
