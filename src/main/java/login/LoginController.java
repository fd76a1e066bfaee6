/*
 * A singleton that starts a login attempt. It checks the activity, the presence of a config asset,
 * the network state and whether the SDK is closed, then asks NoticePresenter for the game notice.
 * The presenter answers through the NoticeView methods. These forward errors and announcements to
 * the stored LoginStatusListener, or show an error or maintenance dialog whose exit button reports
 * a result and closes the app. startLogin must run first, because these callbacks read the
 * activity and callback it stores.
 */
package login;

import android.app.Activity;
import android.view.View;

import base.BaseController;
import config.SdkConfig;
import result.ErrorInfo;
import result.LoginResult;
import util.AppUtils;
import util.AssetUtils;
import util.ClickUtils;
import util.NetUtils;
import util.SdkLogger;

/**
 * LoginController
 */
public final class LoginController extends BaseController implements NoticeView {

    public LoginStatusListener callback;
    public NoticePresenter helper = new NoticePresenter(this);

    public abstract static class SingletonHolder {
        public static final LoginController instance = new LoginController();
    }

    public static LoginController getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public final void showErrorDialog(ErrorInfo errorInfo) {
        DialogProvider dialog = new DialogProvider();
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(LoginResult.exitGame());
                }
                AppUtils.exitApp(activity);
            }
        });
        dialog.show(activity, errorInfo.getMessageId());
    }

    /**
     * activity and callback are stored before the null check. callback itself is used without a
     * null check and must be non-null.
     */
    public final void startLogin(Activity activity, final LoginStatusListener callback) {
        this.activity = activity;
        this.callback = callback;
        if (activity == null) {
            callback.onResult(LoginResult.noActivity());
            return;
        }

        // The flow continues if at least one of the three assets exists. If none exists, only a
        // message is shown and the callback never gets a result.
        if (!AssetUtils.exists(activity, "hykb_login.ini")
                && !AssetUtils.exists(activity, "hykb_pay.ini")
                && !AssetUtils.exists(activity, "hykb_anti.ini")) {
            SdkLogger.show("找不到该功能的配置文件，请查看SDK的接入文档");
            return;
        }
        // Being offline stops the flow only when the presenter also reports it is not ready.
        // Otherwise the notice request still goes ahead.
        if (!NetUtils.isConnected(activity)) {
            if (!helper.isReady()) {
                showErrorDialog(ErrorInfo.network());
                callback.onResult(LoginResult.notInitialized());
                return;
            }
        }

        boolean blocked = SdkConfig.getInstance().isClosed();
        if (blocked) {
            callback.onClose();
            return;
        }

        helper.requestNotice();
    }


    @Override
    public final void showError(int errorMode, String errorMsg) {
        if (callback != null) {
            callback.onResult(new LoginResult(errorMode, errorMsg));
        }
        // The result is always reported first. Code 1007 and fast repeated errors skip the dialog.
        if (errorMode != 1007 && !ClickUtils.isFastClick()) {
            showErrorDialog(ErrorInfo.fromCode(errorMode));
        }
    }

    @Override
    public final void showAnnouncement(GameInfo gameInfo) {
        if (callback != null) {
            callback.onNotice(gameInfo);
        }
    }

    @Override
    public final void showMaintenance(GameInfo gameInfo) {
        MaintenanceDialog dialog = new MaintenanceDialog();
        dialog.showMaintenanceNotice(activity, gameInfo.maintenanceContent);
        // The listener is assigned after show, but MaintenanceDialog reads it only when the button
        // is tapped, so it still takes effect.
        dialog.listener = new MaintenanceDialog.MaintenanceCallback() {
            @Override
            public void onExit() {
                if (callback != null) {
                    callback.onResult(LoginResult.maintenance());
                }
            }
        };
    }
}
