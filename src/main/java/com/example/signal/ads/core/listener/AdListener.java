/*
 * Callbacks for ad events that every ad listener shares: error, show, close and click.
 */
package com.example.signal.ads.core.listener;

public interface AdListener {

    void onError(int code, String error, String message);
    void onShow();
    void onClose();
    void onClick();

}
