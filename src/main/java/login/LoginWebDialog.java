/*
 * Web dialog that loads the login page and relays its result and close events to an optional
 * WebLoginCallback. The page URL carries the orientation, the game id, a key and a version as
 * query parameters.
 */
package login;

import api.ApiConfig;
import config.SdkConfig;
import dialog.WebDialog;
import util.LogUtils;

/**
 * LoginWebDialog
 */
public final class LoginWebDialog extends WebDialog {

    public WebLoginCallback callback;

    public final void setCallback(WebLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final String getUrl() {
        return ApiConfig.getInstance().getLoginUrl() + "?orientaion=" + SdkConfig.getInstance().getOrientation()
                + "&gid=" + SdkConfig.getInstance().getGameId() + "&key=YOUR_KEY&version=1.2.5.5";
    }

    @Override
    public final void onLoginCallback(String data, int code, String msg) {
        LogUtils.debug("LoginWebDialog", "onLoginCallback json = " + data + ", code = " + code + ", msg = " + msg);
        super.onLoginCallback(data, code, msg);
        // Only success code 100 dismisses the dialog. On other codes it stays open, and the
        // callback still receives the result.
        if (code == 100) {
            dismiss();
        }
        if (callback != null) {
            callback.onLoginResult(data, code, msg);
        }
    }

    @Override
    public final void onClose() {
        LogUtils.debug("LoginWebDialog", "onLoginClose");
        super.onClose();
        dismiss();
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * Cancelling is handled like closing: the dialog dismisses and the callback gets onClose
     * rather than a result.
     */
    @Override
    public final void onCancel() {
        super.onCancel();
        dismiss();
        if (callback != null) {
            callback.onClose();
        }
    }

    public interface WebLoginCallback {

        void onLoginResult(String json, int code, String msg);

        void onClose();
    }
}
