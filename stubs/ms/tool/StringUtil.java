// Stand-in for StringUtil of the "ms" tool library (not served by any registry).
package ms.tool;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
