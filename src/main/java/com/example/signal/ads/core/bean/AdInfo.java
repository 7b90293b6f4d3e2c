package com.example.signal.ads.core.bean;

/**
 * Plain holder for the channel config (site, soft and user id). Fields start as empty strings, so
 * getters return null only after a setter stores null.
 */
public class AdInfo {
    private  String siteId = "";
    private  String softId = "";
    private  String userId = "";

    public String getSiteId() {
        return siteId;
    }

    public String getSoftId() {
        return softId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The node URL is accepted but discarded; nothing is stored.
     */
    public void setNodeUrl(String nodeUrl){
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
