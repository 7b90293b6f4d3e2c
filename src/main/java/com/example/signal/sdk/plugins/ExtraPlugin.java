/*
 * Both engine callbacks are empty, so attaching this plugin registers no channel and keeps no
 * state.
 */
package com.example.signal.sdk.plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Added to the engine by MainActivity; the app names no channel or method for it yet.
 */
public class ExtraPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
