// Stand-in for the Flutter embedding (a host program no registry serves): the engine of one Flutter view.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor;
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final PluginRegistry plugins;

    /**
     * Builds no native engine and runs no Dart code, unlike Flutter's FlutterEngine, whose
     * constructor loads the engine library and starts its system channels.
     */
    public FlutterEngine(Context context) {
        this.context = context;
        this.dartExecutor = new DartExecutor(this);
        this.plugins = new PluginRegistry(this);
    }

    public Context getContext() {
        return context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
