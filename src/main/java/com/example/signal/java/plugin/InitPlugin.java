/*
 * register takes the Flutter engine but does nothing with it.
 */
package com.example.signal.java.plugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registered by MainActivity; the app names no channel or method for it yet.
 */
public class InitPlugin {

    public void register(FlutterEngine flutterEngine) {
    }
}
