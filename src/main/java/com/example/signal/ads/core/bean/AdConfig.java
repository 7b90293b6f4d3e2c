/*
 * Plain holder of the ad tips settings, each kept as a string exactly as sent; nothing here
 * converts or checks the values.
 */
package com.example.signal.ads.core.bean;

/**
 * Ad tips config that Dart sends as a JSON string with initAdpop; Gson fills the fields by name.
 */
public class AdConfig {
    /**
     * Every field stays null when its key is absent from the JSON, since Gson leaves unmatched
     * fields at their default.
     */
    private String tipsEnabled;
    private String tipText1;
    private String tipText2;
    private String tipText3;
    private String delaySeconds;

    public String getTipsEnabled() {
        return tipsEnabled;
    }

    public String getTipText1() {
        return tipText1;
    }

    public String getTipText2() {
        return tipText2;
    }

    public String getTipText3() {
        return tipText3;
    }

    public String getDelaySeconds() {
        return delaySeconds;
    }
}
