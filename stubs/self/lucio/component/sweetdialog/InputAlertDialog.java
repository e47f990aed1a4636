// Stand-in for the InputAlertDialog class of the lucio "sweetdialog" component library (not served by any registry).
package self.lucio.component.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog asking for one line of text, with cancel / confirm buttons. */
public class InputAlertDialog extends Dialog {

    public interface OnInputClickListener {
        void onClick(InputAlertDialog dialog);
    }

    private final TextView contentTextView;
    private final EditText input;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnInputClickListener confirmListener;

    public InputAlertDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        contentTextView = new TextView(context);
        input = new EditText(context);
        input.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(contentTextView);
        root.addView(input);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setText("Cancel");
        confirmButton.setText("OK");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) confirmListener.onClick(InputAlertDialog.this);
                else dismiss();
            }
        });
    }

    public InputAlertDialog setContentText(String text) {
        contentTextView.setText(text);
        return this;
    }

    public InputAlertDialog setHintText(String hint) {
        input.setHint(hint);
        return this;
    }

    public InputAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public InputAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public InputAlertDialog setConfirmClickListener(OnInputClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** The text typed so far, trimmed. */
    public String getEditText() {
        return input.getText().toString().trim();
    }
}
