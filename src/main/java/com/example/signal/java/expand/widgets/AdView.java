/*
 * Hosts one native or banner ad inside a FrameLayout inflated from view_expand. Callers set the
 * source, type, slot id, size and a RewardListener, then call loadAd. loadAd looks up the
 * ad_container child and asks AdManager to load a native or banner ad, passing the shared
 * loadCallback. When that callback fires, the ad goes into the container at the configured width
 * with wrap-content height, and the measured height is reported once after layout. Close and error
 * callbacks empty the container and collapse it to zero height, and destroy releases whichever SDK
 * ad was kept.
 */
package com.example.signal.java.expand.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.NativeAd;
import com.example.signal.ads.core.listener.NativeListener;
import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.ads.core.manager.AdManager;
import com.example.signal.sdk.ads.util.AdConfig;
import com.nonflammable.epidemic.signal.R;

import java.util.Objects;

public class AdView extends FrameLayout {

    /**
     * Set only in loadAd; until then every callback that checks it skips the container work.
     */
    private FrameLayout adContainer;
    private String adSource;
    private String adType;
    private String adPost;
    /**
     * Width and height are converted to pixels with AdConfig.toPx only when the container is
     * sized. Height is used only for banners.
     */
    private float adHeight;
    private float adWidth;

    /**
     * The ad that last became ready is kept in one of these two fields so destroy can release it.
     */
    private NativeAd nativeAd;
    private ATBannerView bannerView;

    /**
     * Receives every outcome; each call is null-guarded, so without a listener the events are
     * dropped.
     */
    private RewardListener advListener;

    public AdView(@NonNull Context context) {
        this(context, null);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates view_expand with this view as parent, which is where loadAd later finds
        // R.id.ad_container.
        inflate(context, R.layout.view_expand, this);
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdPost(String adPost) {
        this.adPost = adPost;
    }

    public void setAdWidth(float adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdvListener(RewardListener advListener) {
        this.advListener = advListener;
    }

    /**
     * One callback object serves both native and banner loads, and AdManager decides which ready
     * method to call.
     */
    private NativeListener loadCallback = new NativeListener() {
        @Override
        public void onNativeReady(ATNative ad) {

            NativeAd nativeAd = ad.getNativeAd();

            // A missing container or native ad sends onError with code 0 instead of rendering.
            if (Objects.nonNull(adContainer) && Objects.nonNull(ad) && Objects.nonNull(nativeAd)) {

                AdView.this.nativeAd = nativeAd;

                AdView.this.nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView mixedNativeAdView, ATAdInfo entity) {

                        // Closing the ad collapses the container to zero height and reports
                        // onFailed.
                        if (Objects.nonNull(adContainer)) {
                            adContainer.removeAllViews();
                            adContainer.getLayoutParams().height = 0;
                        }

                        if (Objects.nonNull(advListener)) {
                            advListener.onFailed(null);
                        }
                    }
                });

                AdView.this.nativeAd.setNativeEventListener(new ATNativeEventListener() {

                    @Override
                    public void onAdClicked(ATNativeAdView mixedNativeAdView, ATAdInfo atAdInfo) { }

                    @Override
                    public void onAdImpressed(ATNativeAdView mixedNativeAdView, ATAdInfo atAdInfo) { }

                    @Override
                    public void onAdVideoStart(ATNativeAdView mixedNativeAdView) { }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView mixedNativeAdView, int progress) { }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView mixedNativeAdView) { }

                });

                // 手动展示上报
                AdView.this.nativeAd.manualImpressionTrack();

                ATNativeAdView nativeAdView = new ATNativeAdView(adContainer.getContext());
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
                // Width comes from adWidth converted to pixels and height wraps the rendered ad,
                // so the real pixel height is known only after layout.
                adContainer.getLayoutParams().width = AdConfig.getInstance().toPx(adWidth);
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Runs once: it reads the measured height, unregisters itself and reports the
                // value through onProgress, so a 150px tall ad yields onProgress(150).
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (Objects.nonNull(adContainer)) {
                            int height = adContainer.getMeasuredHeight();
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if (Objects.nonNull(advListener)) {
                                advListener.onProgress(height);
                            }
                        }
                    }
                });

                // renderAdView must run before prepare, because it fills the renderer's view list
                // that prepare receives as the views to register.
                NativeAdRenderer nativeAdRenderer = new NativeAdRenderer(getContext());
                AdView.this.nativeAd.renderAdView(nativeAdView, nativeAdRenderer);
                AdView.this.nativeAd.prepare(nativeAdView, nativeAdRenderer.getViews(), null);

                // onSuccess is sent right after rendering, before the layout pass has reported a
                // height.
                if (Objects.nonNull(advListener)) {
                    advListener.onSuccess();
                }

            }else{
                if (Objects.nonNull(advListener)) {
                    advListener.onError(0, "native is avil", adPost);
                }
            }
        }

        @Override
        public void onBannerReady(ATBannerView ad) {

            if (Objects.nonNull(adContainer) && Objects.nonNull(ad)) {

                bannerView = ad;

                bannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() { }

                    @Override
                    public void onBannerFailed(AdError adError) {

                        if (Objects.nonNull(advListener)) {
                            // SDK error codes are mapped through AdConfig.convertErrorCode before
                            // they reach the listener.
                            advListener.onError(AdConfig.getInstance().convertErrorCode(adError.getCode()), adError.getDesc(), adPost);
                        }
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo entity) {

                        if (Objects.nonNull(advListener)) {
                            advListener.onClick();
                        }
                    }

                    @Override
                    public void onBannerShow(ATAdInfo entity) {

                        if (Objects.nonNull(advListener)) {
                            // A banner show is forwarded as onMessage with the fixed scene "9",
                            // the same value the generic onShow sends.
                            advListener.onMessage("9");
                        }
                    }

                    @Override
                    public void onBannerClose(ATAdInfo entity) {

                        if (Objects.nonNull(adContainer)) {
                            adContainer.removeAllViews();
                            adContainer.getLayoutParams().height = 0;
                        }

                        if (Objects.nonNull(advListener)) {
                            advListener.onFailed(null);
                        }
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo entity) { }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) { }
                });

                adContainer.removeAllViews();
                adContainer.getLayoutParams().width = AdConfig.getInstance().toPx(adWidth);
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (Objects.nonNull(adContainer)) {
                            int height = adContainer.getMeasuredHeight();
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if (Objects.nonNull(advListener)) {
                                advListener.onProgress(height);
                            }
                        }
                    }
                });

                // The banner is added after the layout listener is registered, so the first layout
                // that includes it is the one measured.
                adContainer.addView(bannerView);

                if (Objects.nonNull(advListener)) {
                    advListener.onSuccess();
                }

            }else{
                if (Objects.nonNull(advListener)) {
                    advListener.onError(0, "ViewGroup is avil", adPost);
                }
            }
        }

        // These callbacks come from AdManager rather than from the native or banner objects
        // themselves.
        @Override
        public void onShow() {

            if (Objects.nonNull(advListener)) {
                advListener.onMessage("9");
            }
        }

        @Override
        public void onClick() {

            if (Objects.nonNull(advListener)) {
                advListener.onClick();
            }
        }

        @Override
        public void onClose() {

            if (Objects.nonNull(adContainer)) {
                adContainer.removeAllViews();
                adContainer.getLayoutParams().height = 0;
            }

            if (Objects.nonNull(advListener)) {
                advListener.onFailed(null);
            }
        }

        // Errors also clear and collapse the container, so a failed ad takes no space.
        @Override
        public void onError(int code, String message, String adId) {

            if (Objects.nonNull(adContainer)) {
                adContainer.removeAllViews();
                adContainer.getLayoutParams().height = 0;
            }

            if (Objects.nonNull(advListener)) {
                advListener.onError(code, message, adId);
            }
        }
    };

    private void loadBannerAd() {
        // With no height given, banners get a 600:90 aspect; for example, width 360 gives height
        // 54.
        if (adHeight <= 0) {
            adHeight = adWidth*90/600;
        }

        // The activity comes from the sdk-package AdManager, while the load itself goes through
        // the core-package AdManager.
        AdManager.getInstance().loadBanner(com.example.signal.sdk.ads.AdManager.getInstance().getActivity(), adPost, adWidth, adHeight, loadCallback);
    }

    private void loadNativeAd() {
        if (adWidth <= 0) {
            adWidth = AdConfig.getInstance().getDefaultWidth();
        }
        AdManager.getInstance().loadNative(com.example.signal.sdk.ads.AdManager.getInstance().getActivity(), adPost, 1, adWidth, loadCallback);
    }

    public void loadAd() {

        // Nothing loads unless source, type and slot id are all non-empty, and the listener then
        // gets no callback.
        if (!TextUtils.isEmpty(adSource) && !TextUtils.isEmpty(adType) && !TextUtils.isEmpty(adPost)) {

            if (adWidth <= 0) {
                adWidth = AdConfig.getInstance().getDefaultWidth();
            }

            // The container is looked up only here, so callbacks that arrive before the first
            // loadAd see a null container.
            adContainer = findViewById(R.id.ad_container);

            // Type "1" loads a native ad and type "3" a banner, each only for source "8"; other
            // combinations do nothing.
            if ("1".equals(adType)) {
                if ("8".equals(adSource)) {//Topon
                    loadNativeAd();
                }
            } else if ("3".equals(adType)) {
                if ("8".equals(adSource)) {//Topon
                    loadBannerAd();
                }
            }
        }
    }

    public void destroy() {

        if (Objects.nonNull(nativeAd)) {
            nativeAd.destory();
        }
        if (Objects.nonNull(bannerView)) {
            bannerView.destroy();
        }

        // Both references are cleared after release, so a second destroy finds nothing to release.
        nativeAd = null;
        bannerView = null;

        // The container is emptied and collapsed but kept, so a later loadAd can reuse it.
        if (Objects.nonNull(adContainer)) {
            adContainer.removeAllViews();
            adContainer.getLayoutParams().height = 0;
        }
    }
}
