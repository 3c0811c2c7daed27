/*
 * Builds its view in code: a horizontal row with a spinner and a message label, padded 16dp on
 * each side. The dialog cannot be dismissed by touching outside it.
 */
package com.telrevik.hugo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog with an optional message.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageTv;

    public LoadingDialog(Context context) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels for the current screen density, for example 32px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setPadding(pad, 0, 0, 0);
        // Starts hidden, so a dialog that never calls setMessage shows only the spinner.
        messageTv.setVisibility(View.GONE);
        layout.addView(messageTv);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /** An empty or null message shows the spinner alone. */
    public void setMessage(String message) {
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
