// Stand-in for the Meiqia chat SDK (a chat service), written from this project's callers.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
