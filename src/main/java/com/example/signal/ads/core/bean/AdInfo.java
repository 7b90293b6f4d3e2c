package com.example.signal.ads.core.bean;

/**
 * Plain holder for ad identifiers. Fields start as empty strings, so getters return null only
 * after a setter stores null.
 */
public class AdInfo {
    private  String adId = "";
    private  String adSource = "";
    private  String adPlacement = "";

    public String getAdId() {
        return adId;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    /**
     * The tag is accepted but discarded; nothing is stored.
     */
    public void setTag(String adTag){
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }
}
