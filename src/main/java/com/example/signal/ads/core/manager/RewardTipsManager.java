/*
 * Shows reward tips either as a repeating toast or as a countdown bar placed over the current
 * activity's window. showTips chooses by position: 1 adds a top bar and 2 a bottom bar. Any other
 * positive position adds nothing, and zero or below shows a text toast. Toast tips are shown again
 * through repeatTipRunnable on a main-looper handler until cancelTips removes it. Bars carry the
 * reward_tips view id, so removeTips, hideTips and cancelTips can find them. The singleton keeps
 * the last tip text, ad tip type and activity, which these paths share.
 */
package com.example.signal.ads.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.signal.App;
import com.example.signal.sdk.ads.AdManager;
import com.example.signal.ads.core.bean.AdConfig;
import com.example.signal.java.expand.widgets.BottomLayoutView;
import com.example.signal.java.expand.widgets.CountdownView;
import com.example.signal.java.expand.widgets.TopLayoutView;
import com.nonflammable.epidemic.signal.R;

public final class RewardTipsManager {

    public static RewardTipsManager getInstance() {
        if (null == instance) {
            synchronized (RewardTipsManager.class) {
                if (null == instance) {
                    instance = new RewardTipsManager();
                }
            }
        }
        return instance;
    }

    private static volatile RewardTipsManager instance = null;

    /**
     * Bound to the main looper so delayed repeats run on the UI thread, where toasts and views are
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String tipText;
    private String adType;
    /**
     * One toast and its text view are built on first use and reused after that.
     */
    private TextView tipView;
    private Toast toast;

    /**
     * Activity that last received a bar, used by hideTips; cancelTips does not clear it.
     */
    private Activity activity;

    /**
     * Ignores the context and always uses bottom gravity.
     */
    private void showToast(Context context, String text) {
        showText(text, Gravity.BOTTOM);
    }

    /**
     * The toast is built only while tipView is null, so the gravity and the toPx(88) y offset
     * apply from the first call only. Later calls just replace the text and show it again.
     * Non-empty text is passed through getLocalizedText first.
     */
    private void showText(String text, int gravity) {
        if (null == tipView) {
            toast = new Toast(App.getInstance().getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, com.example.signal.sdk.ads.util.AdConfig.getInstance().toPx(88.0F));
            View view = View.inflate(App.getInstance().getContext(), R.layout.view_toast, null);
            tipView = view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        if (!TextUtils.isEmpty(text)) {
            tipView.setText(com.example.signal.sdk.ads.util.AdConfig.getInstance().getLocalizedText(text));
        } else {
            tipView.setText("null");
        }
        toast.show();
    }

    /**
     * Re-shows the last tip. The text tip wins once tipText is set, since tipText is never
     * cleared. Both show paths post this again, so it repeats until cancelTips.
     */
    private Runnable repeatTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(tipText)) {
                showTextTip(tipText);
            } else {
                showAdTips(adType);
            }
        }
    };

    /**
     * Removes every pending post of repeatTipRunnable, then removes the bar from the given
     * activity. A toast already on screen is left to expire.
     */
    public void cancelTips(Activity activity) {
        if (null != handler && null != repeatTipRunnable) {
            handler.removeCallbacks(repeatTipRunnable);
        }
        removeTips(activity);
    }

    /**
     * Removes the bar from the remembered activity, or from AdManager's current activity if none
     * is remembered, then forgets it. Pending repeats keep running.
     */
    public void hideTips() {
        removeTips(null != activity ? activity : AdManager.getInstance().getActivity());
        activity = null;
    }

    /**
     * Looks the bar up by the reward_tips id in the decor view and removes it. A null activity
     * does nothing, and any failure is swallowed.
     */
    public void removeTips(Activity activity) {
        if (null == activity) return;
        try {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View tipsView = decorView.findViewById(R.id.reward_tips);
            if (null != tipsView) {
                decorView.removeView(tipsView);
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Position and seconds only affect bars; text toasts ignore them.
     */
    public void showTips(Activity activity, int position, int seconds, String text) {
        if (position > 0) {
            showViewTips(activity, position, seconds, text);
        } else {
            showTextTip(text);
        }
    }

    /**
     * Stores the text so repeats reuse it, and shows it at once.
     */
    public void showTextTip(String tipText) {
        this.tipText = tipText;
        showToast(App.getInstance().getContext(), this.tipText);
        if (null != handler) {
            // Each call adds another post. cancelTips removes all pending posts of this runnable.
            handler.postDelayed(repeatTipRunnable, 5000L);
        }
    }

    /**
     * Shows nothing unless type is non-empty, a config exists and tips are enabled with "1". Types
     * "1" to "3" pick tipText1 to tipText3. An unknown type or an empty text still records adType
     * but schedules no repeat.
     */
    public void showAdTips(String type) {
        AdConfig adConfig = AdManager.getInstance().getAdConfig();
        if (TextUtils.isEmpty(type) || null == adConfig || !"1".equals(adConfig.getTipsEnabled())) {
            return;
        }
        this.adType = type;
        boolean isShow = false;
        if ("1".equals(type)) {
            if (!TextUtils.isEmpty(adConfig.getTipText1())) {
                showToast(App.getInstance().getContext(), adConfig.getTipText1());
                isShow = true;
            }
        } else if ("2".equals(type)) {
            if (!TextUtils.isEmpty(adConfig.getTipText2())) {
                showToast(App.getInstance().getContext(), adConfig.getTipText2());
                isShow = true;
            }
        } else if ("3".equals(type)) {
            if (!TextUtils.isEmpty(adConfig.getTipText3())) {
                showToast(App.getInstance().getContext(), adConfig.getTipText3());
                isShow = true;
            }
        }
        if (isShow && null != handler) {
            // The delay is the parsed config delay plus 3 seconds, converted to milliseconds; for
            // example, a parsed delay of 5 gives 8000 ms.
            handler.postDelayed(repeatTipRunnable, (com.example.signal.sdk.ads.util.AdConfig.getInstance().parseDelay(adConfig.getDelaySeconds()) + 3) * 1000);
        }
    }

    /**
     * Skips empty content and a null or finishing activity. Any existing bar is removed first, and
     * the method returns early if a reward_tips view is still found. Otherwise a top or bottom bar
     * fills the width and starts counting down from seconds.
     */
    public void showViewTips(Activity activity, int position, int seconds, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (null == activity || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        removeTips(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View tipsView = decorView.findViewById(R.id.reward_tips);
        if (null != tipsView) {
            return;
        }
        try {
            CountdownView tipsLayout = null;
            if (1 == position) {
                tipsLayout = new TopLayoutView(activity);
            } else if (2 == position) {
                tipsLayout = new BottomLayoutView(activity);
            }
            if (null != tipsLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tipsLayout.setText(content);
                // This id is how removeTips and the check above find the bar later.
                tipsLayout.setId(R.id.reward_tips);
                decorView.addView(tipsLayout, layoutParams);
                tipsLayout.startCountdown(seconds);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
