// Stand-in for the MSA OAID SDK (a device identifier service), written from this project's callers:
// it answers that the result comes later, then reports an identifier kept for this install.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public final class MdidSdkHelper {
    /** The result arrives later through OnSupport. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        // Always reports support and a stored random identifier, whereas the MSA SDK reports no
        // support on devices without an identifier service.
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, () -> id));
        return INIT_INFO_RESULT_DELAY;
    }
}
