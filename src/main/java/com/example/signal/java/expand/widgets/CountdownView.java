/*
 * Frame layout that fills itself from the subclass's layout and can remove itself from its parent
 * after a delay posted on its own message queue.
 */
package com.example.signal.java.expand.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the tip views: inflates getLayoutId() into itself, then setupViews(). startCountdown
 * takes the tip off the screen once its seconds have passed.
 */
public abstract class CountdownView extends FrameLayout {
    private String text;

    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(CountdownView.this);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
        // These subclass hooks run from the base constructor, before the subclass's own field
        // initializers, so setupViews must not rely on those fields.
        View.inflate(context, getLayoutId(), this);
        setupViews();
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    public void setText(String text) {
        this.text = text;
    }

    /** 0 or less keeps the tip until it is removed. */
    public void startCountdown(int seconds) {
        // Cancelling first makes a new call replace the pending removal: startCountdown(3)
        // followed by startCountdown(5) removes the view 5 seconds after the second call.
        removeCallbacks(removeRunnable);
        if (seconds > 0) {
            // The long multiplication keeps large second counts from overflowing int.
            postDelayed(removeRunnable, seconds * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(removeRunnable);
        super.onDetachedFromWindow();
    }
}
