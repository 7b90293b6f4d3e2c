/*
 * Lets Flutter request a photo over the "flutter.plugin.photo" channel, as a FlutterPlugin that
 * also tracks the host Activity. Attaching to and detaching from the engine creates and clears the
 * channel. Activity attach, detach and config-change reattach record the current Activity and move
 * one ImagePickerPlugin between bindings as result and permission listener, so picker results
 * reach it. A "photo_select" call first shows an ImagePicker choice, then hands the pick to that
 * listener, which answers the Dart call.
 */
package com.example.signal.java.plugin;

import android.app.Activity;

import com.example.signal.image.ImagePickerPlugin;
import com.example.signal.module.picker.ImagePicker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhotoPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;
    private Activity activity;
    /**
     * One listener instance lives as long as the plugin and is registered again on each new
     * binding, which is why it is removed from the old binding first.
     */
    private ImagePickerPlugin photoSelectListener = new ImagePickerPlugin();

    /**
     * Detaches the listeners from activity lifecycle.
     */
    private void detachListeners() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(photoSelectListener);
            activityBinding.removeRequestPermissionsResultListener(photoSelectListener);
        }
    }

    /**
     * Attaches the listeners to new activity lifecycle.
     */
    private void attachListeners() {
        if (activityBinding != null) {
            activityBinding.addActivityResultListener(photoSelectListener);
            activityBinding.addRequestPermissionsResultListener(photoSelectListener);
        }
    }

    private void releaseChannel() {
        // Clearing the handler stops the messenger from delivering further calls to this instance
        // after the engine detaches.
        channel.setMethodCallHandler(null);
        channel = null;
    }

///////////////////////////////////////////////////////////////////////////
// 生命周期方法
///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        activity = activityBinding.getActivity();
        attachListeners();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter.plugin.photo");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        detachListeners();
        // Both references are dropped so that a destroyed Activity is not held. Until the next
        // attach, activity is null, and a photo_select call passes that null to the picker.
        activityBinding = null;
        activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config change is treated as a full detach, followed by
        // onReattachedToActivityForConfigChanges, which runs the normal attach path with the new
        // binding.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        releaseChannel();
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if ("photo_select".equals(call.method)) {
            // Only "photo_select" is handled, and only picker choice 1 goes on to image picking;
            // any other choice, or none, answers null.
            new ImagePicker().select(15, activity, type -> {
                if (type == 1) {
                    // Both callbacks capture the same Result: success forwards whatever the
                    // listener delivers, and failure becomes an error with null details.
                    photoSelectListener.pickImage(activity, result::success, (errorCode, errorMessage) -> result.error(errorCode, errorMessage, null));
                } else {
                    result.success(null);
                }
            });
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
