// Stand-in for the Flutter embedding (a host program no registry serves).
package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;

public class ShimPluginRegistry {
    private final FlutterEngine engine;

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    /** A key is held once a platform view factory is registered under it. */
    public boolean hasPlugin(String key) {
        // Flutter instead checks the keys passed to registrarFor.
        return engine.getPlatformViewsController().getRegistry().getFactory(key) != null;
    }
}
