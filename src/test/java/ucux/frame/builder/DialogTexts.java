/*
 * Reads and clicks views of a showing dialog in tests by walking its window's decor view
 * depth-first, children in index order. Both paths skip any view that is not VISIBLE along with
 * its whole subtree, so hidden or gone parts never give text or take a click.
 */
package ucux.frame.builder;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Texts of the visible text views (or only buttons) of a showing dialog, in screen order. */
public final class DialogTexts {
    private DialogTexts() {
    }

    public static List<String> of(Dialog dialog, boolean onlyButtons) {
        List<String> out = new ArrayList<>();
        // The dialog must have a window, since getDecorView is called on getWindow() directly and
        // a null window throws NullPointerException.
        walk(dialog.getWindow().getDecorView(), onlyButtons, out);
        return out;
    }

    /** Clicks the visible view that shows the text. */
    public static void click(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view shows " + text);
        found.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly, and the first match in depth-first order wins when
        // several views show the same text.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void walk(View v, boolean onlyButtons, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. With onlyButtons set, only Button instances count, and Button
        // subclasses count too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && (!onlyButtons || v instanceof Button))
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), onlyButtons, out);
    }
}
