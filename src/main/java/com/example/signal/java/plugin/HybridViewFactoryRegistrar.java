/*
 * Registers a NativeViewFactory, built with the engine's binary messenger and a true flag, under
 * the given key in the engine's platform view registry. A key that the shim registry already
 * reports as a plugin is skipped.
 */
package com.example.signal.java.plugin;

import com.example.signal.module.view.factory.NativeViewFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class HybridViewFactoryRegistrar {
    public static void registerViewFactory(String pluginKey, FlutterEngine flutterEngine) {
        final ShimPluginRegistry registry = new ShimPluginRegistry(flutterEngine);
        if (registry.hasPlugin(pluginKey)) {
            return;
        }

        PlatformViewRegistry viewRegistry = flutterEngine.getPlatformViewsController().getRegistry();
        // The true argument is the only difference from ViewFactoryRegistrar, which passes false.
        NativeViewFactory factory = new NativeViewFactory(flutterEngine.getDartExecutor().getBinaryMessenger(), true);
        viewRegistry.registerViewFactory(pluginKey, factory);
    }
}
