// Stand-in for ManifestUtil of the "ms" tool library (not served by any registry).
package ms.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtil {
    /** The versionName of this app's package, or "" when the package manager does not know it. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
