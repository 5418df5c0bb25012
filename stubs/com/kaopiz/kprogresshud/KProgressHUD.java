// STAND-IN for com.kaopiz.kprogresshud.KProgressHUD (KProgressHUD library, not served here).
// A small progress dialog: a spinner on a dark rounded panel over a dimmed screen. Only what the app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {

    /**
     * Only the spinner style exists in this stub; the library also has determinate pie, annular
     * and bar styles.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable = true;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Whether the back key closes the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** How much the screen behind is darkened, 0 (not) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(createContent());
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = dimAmount;
            window.setAttributes(attributes);
        }
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private View createContent() {
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        FrameLayout panel = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xB0000000);
        background.setCornerRadius(padding / 2f);
        panel.setBackground(background);
        panel.setPadding(padding, padding, padding, padding);
        switch (style) {
            case SPIN_INDETERMINATE:
                ProgressBar spinner = new ProgressBar(context);
                spinner.setIndeterminate(true);
                panel.addView(spinner);
                break;
        }
        return panel;
    }
}
