/*
 * Flutter host activity that wires the native channels, platform views and plugins into its
 * engine, then listens for newly installed packages while it lives. The engine is stored in App
 * first, because the ad manager and its per-format handlers later open channels through
 * App.getInstance().getFlutterEngine() instead of being handed the engine.
 */
package com.example.signal;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.example.signal.sdk.ads.AdManager;
import com.example.signal.java.expand.receiver.TaskReceiver;
import com.example.signal.java.plugin.AlipayAuthPlugin;
import com.example.signal.java.plugin.ChannelInfoPlugin;
import com.example.signal.java.plugin.DeviceIdPlugin;
import com.example.signal.java.plugin.DeviceInfoPlugin;
import com.example.signal.java.plugin.HybridViewFactoryRegistrar;
import com.example.signal.java.plugin.InitPlugin;
import com.example.signal.java.plugin.MeiqiaPlugin;
import com.example.signal.java.plugin.NativeToolsPlugin;
import com.example.signal.java.plugin.OaidPlugin;
import com.example.signal.java.plugin.PackageInfoPlugin;
import com.example.signal.java.plugin.PathProviderPlugin;
import com.example.signal.java.plugin.PhotoPlugin;
import com.example.signal.java.plugin.TaskPlugin;
import com.example.signal.java.plugin.UMengPlugin;
import com.example.signal.java.plugin.UserSdkPlugin;
import com.example.signal.java.plugin.ViewFactoryRegistrar;
import com.example.signal.sdk.plugins.ExtraPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    private TaskReceiver receiver;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Must come before the ad setup and any show request, since ChannelHandler builds its
        // MethodChannel from the engine held by App.
        App.getInstance().setFlutterEngine(flutterEngine);
        //广告视图与方法通道注册
        AdManager.getInstance().initialize(this, flutterEngine);

        //注册方法通道通信监听
        new AlipayAuthPlugin().registerChannel(this, flutterEngine);
        new UserSdkPlugin().registerChannel(flutterEngine);
        new ChannelInfoPlugin().registerChannel(flutterEngine);

        // getFlutterEngine() here returns the engine this activity hosts, the one passed into this
        // method.
        MeiqiaPlugin.attach(this, this.getFlutterEngine());

        //web视图，WebView
        HybridViewFactoryRegistrar.registerViewFactory("com.lele.web.view", this.getFlutterEngine());
        // Two separate view-type strings are registered, so Dart chooses between the two web view
        // implementations by the name it passes.
        ViewFactoryRegistrar.registerViewFactory("com.plugin.web.view", this.getFlutterEngine());

        //注册类
        new OaidPlugin().registerChannel(flutterEngine);
        new DeviceIdPlugin().registerChannel(flutterEngine);
        new DeviceInfoPlugin().registerChannel(flutterEngine);
        new PackageInfoPlugin().register(flutterEngine);
        new InitPlugin().register(flutterEngine);
        new PathProviderPlugin().register(flutterEngine);
        new NativeToolsPlugin().register(flutterEngine);
        new UMengPlugin().register(flutterEngine);
        // TaskPlugin is a shared singleton, unlike the plugins above, which are created fresh on
        // each engine configuration.
        TaskPlugin.getInstance().register(flutterEngine);

        // These two go through the engine's plugin registry, which drives their attach lifecycle,
        // instead of a registerChannel or register call.
        flutterEngine.getPlugins().add(new ExtraPlugin());
        flutterEngine.getPlugins().add(new PhotoPlugin());

        // The tool-generated registrant adds the pub dependency plugins last.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs the
        // package scheme to match anything.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        receiver = new TaskReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered so it does not outlive the activity.
        if (receiver != null) unregisterReceiver(receiver);
    }
}
