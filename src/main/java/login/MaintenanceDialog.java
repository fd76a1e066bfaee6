/*
 * Single-button dialog that shows maintenance text. When its button is tapped, it dismisses,
 * notifies the optional MaintenanceCallback and exits the app.
 */
package login;

import android.app.Activity;
import android.view.View;

import dialog.CommonDialog;
import util.AppUtils;

/**
 * MaintenanceDialog
 */
public final class MaintenanceDialog extends CommonDialog {

    public MaintenanceCallback listener;

    public final void showMaintenanceNotice(Activity activity, String message) {
        setTitle("维护公告").setMessage(message).setButtonText("退出游戏").show(activity);
    }

    @Override
    public final void initView() {
        super.initView();
        // The button is bound in initView and reads listener only when tapped, so the listener may
        // be assigned after show.
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
                AppUtils.exitApp(getActivity());
            }
        });
    }

    public interface MaintenanceCallback {
        void onExit();
    }

}
