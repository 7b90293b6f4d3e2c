// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.nativead.unitgroup.api;

import android.view.View;

import java.util.List;

/** A self-rendered native ad carrying plain texts: no images, media or video. */
public class CustomNativeAd {

    private final String title;
    private final String descriptionText;
    private final String callToActionText;
    private final String adFrom;
    private ExtraInfo extraInfo;

    public CustomNativeAd(String title, String descriptionText, String callToActionText, String adFrom) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
        this.adFrom = adFrom;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getAdFrom() {
        return adFrom;
    }

    /** No app info in the stand-in. */
    public Object getAdAppInfo() {
        return null;
    }

    /**
     * Always null here, whereas TopOn's native ad gives the network's media view when the ad has
     * one.
     */
    public View getAdMediaView(Object... args) {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public String getAdType() {
        return "native";
    }

    public int getNativeType() {
        return 0;
    }

    public boolean isNativeExpress() {
        return false;
    }

    /**
     * This and the other URL getters always give null, unlike TopOn, which returns the ad's URLs
     * when set.
     */
    public String getIconImageUrl() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public String getVideoUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public static class ExtraInfo {

        private final View closeView;
        private final List<View> customViewList;

        private ExtraInfo(View closeView, List<View> customViewList) {
            this.closeView = closeView;
            this.customViewList = customViewList;
        }

        public static class Builder {

            private View closeView;
            private List<View> customViewList;

            public Builder setCloseView(View closeView) {
                this.closeView = closeView;
                return this;
            }

            public Builder setCustomViewList(List<View> customViewList) {
                this.customViewList = customViewList;
                return this;
            }

            public ExtraInfo build() {
                return new ExtraInfo(closeView, customViewList);
            }
        }
    }
}
