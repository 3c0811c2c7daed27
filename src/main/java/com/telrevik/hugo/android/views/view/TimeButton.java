package com.telrevik.hugo.android.views.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for resending a code: start() disables it and counts the seconds down on its label,
 * then restores the label and enables it again.
 */
public class TimeButton extends Button {

    private long length = 60 * 1000L;
    private CharSequence label;
    private CountDownTimer timer;

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Countdown length in milliseconds. */
    public void setLenght(long length) {
        this.length = length;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        } else {
            label = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                timer = null;
                setText(label);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
