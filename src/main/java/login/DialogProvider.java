/*
 * A tip dialog that returns itself without showing anything when PackageCheck matches the host
 * package, and otherwise defers to TipDialog.show.
 */
package login;

import android.app.Activity;

import dialog.BaseDialog;
import dialog.TipDialog;

/**
 * DialogProvider
 */
public final class DialogProvider extends TipDialog {

    @Override
    public final BaseDialog show(Activity activity, int messageRes) {
        if (PackageCheck.isGameKipoPackage(activity)) {
            return this;
        }
        return super.show(activity, messageRes);
    }
}
