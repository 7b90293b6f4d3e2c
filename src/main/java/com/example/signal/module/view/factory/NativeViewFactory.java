/*
 * Creates one WebView per platform view request and wraps it as a PlatformView; the creation
 * arguments are decoded with the standard message codec.
 */
package com.example.signal.module.view.factory;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Web view for Dart: a WebView with JavaScript on that loads the creation arguments' "url".
 */
public class NativeViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final boolean hybrid;

    public NativeViewFactory(BinaryMessenger messenger, boolean hybrid) {
        super(new StandardMessageCodec());
        this.messenger = messenger;
        this.hybrid = hybrid;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, pages the user navigates to open inside this view instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // Arguments that are not a map, or a map without "url", leave the view blank; a url that
        // is not a string is loaded as its toString text.
        Object url = args instanceof Map ? ((Map<?, ?>) args).get("url") : null;
        if (url != null) {
            webView.loadUrl(url.toString());
        }
        return new PlatformView() {
            @Override
            public View getView() {
                return webView;
            }

            @Override
            public void dispose() {
                // Flutter calls dispose when the view is removed; the WebView is destroyed and
                // cannot be used again.
                webView.destroy();
            }
        };
    }
}
