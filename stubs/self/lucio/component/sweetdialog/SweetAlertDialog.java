// Stand-in for the SweetAlertDialog class of the lucio "sweetdialog" component library (not served by any registry).
package self.lucio.component.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** An alert dialog built in code: a type mark, title, content and cancel / confirm buttons. */
public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /** Shows the progress of a PROGRESS_TYPE dialog as a percentage. */
    public class ProgressHelper {
        public void setProgressText(int progress) {
            progressText.setText(progress + "%");
        }
    }

    private int alertType;
    private final TextView markView;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final TextView titleTextView;
    private final TextView contentTextView;
    private final Button cancelButton;
    private final Button confirmButton;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private boolean showConfirm = true;
    private boolean showCancel = false;
    private boolean showProgressStyle = false;
    private boolean dismissed = true;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        markView = new TextView(context);
        markView.setTextSize(32);
        progressBar = new ProgressBar(context);
        progressText = new TextView(context);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(19);
        titleTextView.setTextColor(Color.BLACK);
        contentTextView = new TextView(context);
        contentTextView.setGravity(Gravity.CENTER);
        contentTextView.setPadding(0, pad / 2, 0, pad);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);

        for (View v : new View[]{markView, progressBar, progressText, titleTextView, contentTextView, buttons})
            root.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) confirmListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) cancelListener.onClick(SweetAlertDialog.this);
                else cancel();
            }
        });
        titleTextView.setVisibility(View.GONE);
        confirmButton.setText("OK");
        cancelButton.setText("Cancel");
        changeAlertType(alertType);
    }

    private int dp(int v) {
        return (int) (v * getContext().getResources().getDisplayMetrics().density);
    }

    /** Switches the look; a progress dialog hides both buttons until the type changes again. */
    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        boolean progress = alertType == PROGRESS_TYPE;
        // For the error, success and warning types the library shows animated icon views; this
        // stub shows only a coloured text glyph, with no animation.
        String mark = alertType == ERROR_TYPE ? "✕" : alertType == SUCCESS_TYPE ? "✓" : alertType == WARNING_TYPE ? "!" : "";
        markView.setText(mark);
        markView.setTextColor(alertType == ERROR_TYPE ? Color.RED : alertType == SUCCESS_TYPE ? Color.GREEN : Color.rgb(0xF8, 0xBB, 0x86));
        markView.setVisibility(mark.isEmpty() ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progress && showProgressStyle ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    private void updateButtons() {
        boolean progress = alertType == PROGRESS_TYPE;
        confirmButton.setVisibility(showConfirm && !progress ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(showCancel && !progress ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleTextView.setText(text);
        titleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentTextView.setText(text);
        contentTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public TextView getContenTextView() {
        return contentTextView;
    }

    /** Setting a confirm text shows the confirm button. */
    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        if (text != null) showConfirmButton(true);
        return this;
    }

    /** Setting a cancel text shows the cancel button. */
    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        if (text != null) showCancelButton(true);
        return this;
    }

    public SweetAlertDialog showConfirmButton(boolean show) {
        showConfirm = show;
        updateButtons();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        updateButtons();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Shows the percentage line under the spinner of a progress dialog. */
    public SweetAlertDialog setShowProgressStyle(boolean show) {
        showProgressStyle = show;
        progressText.setVisibility(show && alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public boolean isDissmissed() {
        return dismissed;
    }

    /**
     * The library plays a closing animation before it dismisses; this stub dismisses at once.
     */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void show() {
        dismissed = false;
        super.show();
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }
}
