/*
 * Adds callbacks for a ready native ad and a ready banner view to the shared ad events.
 */
package com.example.signal.ads.core.listener;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;

public interface NativeListener extends AdListener{
    void onNativeReady(ATNative ad);
    void onBannerReady(ATBannerView banner);

}
