// Stand-in for the Meiqia chat SDK (a chat service), written from this project's callers.
package com.meiqia.core;

import android.content.Context;

public class MQManager {
    private static MQManager instance;
    private boolean serviceOpen;

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) instance = new MQManager();
        return instance;
    }

    public void openMeiqiaService() {
        serviceOpen = true;
    }

    public void closeMeiqiaService() {
        serviceOpen = false;
    }

    public boolean isServiceOpen() {
        return serviceOpen;
    }
}
