/*
 * Checks whether the running app's package name is in a fixed list, which DialogProvider uses to
 * suppress its tip dialog.
 */
package login;

import android.content.Context;

/**
 * PackageCheck
 */
public abstract class PackageCheck {
    public static boolean isGameKipoPackage(Context context) {
        String[] gameKipoPackageNames = { "com.gamekipo.play" };
        String pkgName = context.getPackageName();
        for (String packageName : gameKipoPackageNames) {
            // This is an exact, case-sensitive match, and a null package name never matches.
            if (packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
}
