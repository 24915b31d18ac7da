/*
 * Runs one countdown at a time on a TextView. start saves the view's text, disables the view and
 * calls onStart. A CountDownTimer then shows the formatted seconds left and calls onUpdate once a
 * second. When time runs out, reset restores the text and enables the view before onFinish runs.
 * onDestroy cancels a running countdown and restores the view without calling onFinish. A non-null
 * timer marks a countdown in progress, so a second start is ignored.
 */
package com.torlerel.hisenseplus.home.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS code button: start() calls onStart (which sends the code), disables the button and shows
 * the seconds left in the given format, then gives the button back its text.
 */
public class CountDownSmsUtil {

    public interface CountdownListener {
        void onStart();

        void onFinish();

        void onUpdate(int totalSecond);
    }

    private final TextView view;
    private final String format;
    private final int seconds;
    private CharSequence text;
    private CountDownTimer timer;
    private CountdownListener listener;

    /**
     * format must take one integer argument, as in "%d s", or String.format throws on the first
     * tick.
     */
    public CountDownSmsUtil(Context context, TextView view, String format, int seconds) {
        this.view = view;
        this.format = format;
        this.seconds = seconds;
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        text = view.getText();
        view.setEnabled(false);
        if (listener != null) {
            listener.onStart();
        }
        // The 1000L keeps the product in long arithmetic.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up shows 60 for 59990 ms left and 1 for 1 ms. Plain division would show
                // one second less than seconds on the first tick.
                int left = (int) ((millisUntilFinished + 999) / 1000);
                view.setText(String.format(format, left));
                if (listener != null) {
                    listener.onUpdate(left);
                }
            }

            @Override
            public void onFinish() {
                reset();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    private void reset() {
        // Clearing timer first lets start run again.
        timer = null;
        view.setText(text);
        view.setEnabled(true);
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            reset();
        }
    }
}
