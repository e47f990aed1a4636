// Stand-in for ValidUtil of the "ms" tool library (not served by any registry).
package ms.tool;

import android.util.Patterns;

public class ValidUtil {
    /** True for a web address such as http://host/path or www.host.com. */
    public static boolean isUrl(String s) {
        return s != null && Patterns.WEB_URL.matcher(s.trim()).matches();
    }
}
