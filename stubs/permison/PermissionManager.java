// STAND-IN for permison.PermissionManager (an outside permission helper, not served here): checks
// whether the app may draw over other apps (its floating windows need it) and asks for it when not.
package permison;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the overlay permission is granted (always before Android 6). Otherwise opens the
     * system screen where the user grants it to this package and returns false.
     */
    public boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        return false;
    }
}
