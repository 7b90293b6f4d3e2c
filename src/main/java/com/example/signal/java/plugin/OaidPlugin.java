/*
 * Fetches the device OAID through MdidSdkHelper and returns it to Dart over "oaid.plugin". Each
 * "getOaid" call creates its own Oaid helper, which starts the SDK and then waits for whichever
 * comes first: the SDK's OnSupport callback, an error return, or the timeout. The helper reports
 * at most once, because it clears its listener before calling it. postResult then turns the
 * outcome into a reply on the main thread, with an empty string standing for any failure.
 */
package com.example.signal.java.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.example.signal.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OaidPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
  
    /**
     * Null and empty OAIDs are both sent as "", so Dart cannot tell a failure from an empty id.
     * Posting to the main looper runs result.success on the main thread, whichever thread the SDK
     * callback used.
     */
    private void postResult(String oaid, MethodChannel.Result result) {
        if (TextUtils.isEmpty(oaid)) { oaid = ""; }
        if (result != null) {
            try {
                final String s = oaid;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(s);
                    }
                });
            } catch (Throwable t) { }
        }
    }
  
    public void registerChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "oaid.plugin");
        channel.setMethodCallHandler(this);
    }
  
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if ("getOaid".equals(call.method)) {
            if (result != null) {
                // A fresh helper per call keeps concurrent requests from sharing listener or
                // timeout state.
                new Oaid().getOaid(App.getInstance().getContext(), new Oaid.OaidListener() {
                    @Override
                    public void onPending() { }
                    @Override
                    public void onSuccess(String oaid) {
                        postResult(oaid, result);
                    }
                    @Override
                    public void onError(int code, String message) {
                        postResult(null, result);
                    }
                });
            }
        } else {
            if (result != null) { result.success(""); }
        }
    }

    /**
     * mHandler holds the pending timeout, and mListener is non-null only until the first outcome
     * is delivered.
     */
    private static class Oaid implements IIdentifierListener {
        private OaidListener mListener;

        private Handler mHandler;
        private long mStartTimeMillis;
    
        private int initOaidSdk(Context context) {
            return MdidSdkHelper.InitSdk(context, true, this);
        }
    
        /**
         * Cancels the timeout and clears the listener field before calling the listener, so any
         * later SDK callback or timeout finds no listener and does nothing.
         */
        private void onError(int code, String msg) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mListener != null) {
                OaidListener callback = mListener;
                mListener = null;
                callback.onError(code, msg);
            }
        }
    
        /**
         * Mirrors onError for the success path. A null OAID from the supplier is passed through
         * unchanged, and postResult later turns it into "".
         */
        private void onSuccess(String oaid) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mListener != null) {
                OaidListener callback = mListener;
                mListener = null;
                callback.onSuccess(oaid);
            }
        }
    
        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            if (mListener != null) {
                if (!isSupport) {
                    onError(0, "device is not supported");
                } else {
                    if (idSupplier != null) {
                        onSuccess(idSupplier.getOAID());
                    } else {
                        onError(0, "device info empty");
                    }
                }
            }
        }
    
        public void getOaid(Context context, OaidListener listener) {
            mListener = listener;
            mStartTimeMillis = System.currentTimeMillis();
            // With a null listener there is nothing to report to, so the SDK is never started.
            if (mListener == null) {
                return;
            }
    
            try {
                int result = initOaidSdk(context);
                // Only this return code means the answer will arrive later through OnSupport; any
                // other code is reported at once as an error carrying that code. If OnSupport
                // fires inside InitSdk before it returns, the listener is already cleared, so
                // onPending is skipped and the timeout later finds nothing to report.
                if (1008614 == result) {
                    if (mListener != null) {
                        mListener.onPending();
                    }
                    // the SDK answers asynchronously; give up after five seconds
                    mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onError(0, "not support");
                        }
                    }, 5000L);
                } else {
                    onError(result, "unknown");
                }
            } catch (Throwable e) {
                // An exception while starting the SDK is reported with code 0 and the exception's
                // message, which may be null.
                onError(0, e.getMessage());
            }
        }
    
        public interface OaidListener {
            void onPending();
            void onSuccess(String oaid);
            void onError(int code, String msg);
        }

    }
}
