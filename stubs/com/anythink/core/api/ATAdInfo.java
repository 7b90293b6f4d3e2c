// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.core.api;

public class ATAdInfo {

    /** The stand-in's setting (no real network): the firm id that ad infos made from now on carry. */
    public static int networkFirmId = 8;

    private final String placementId;
    private final String format;
    private final int firmId;

    public ATAdInfo(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
        this.firmId = networkFirmId;
    }

    public int getNetworkFirmId() {
        return firmId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", format=" + format
                + ", networkFirmId=" + firmId + "}";
    }
}
