/*
 * Compresses a bitmap into memory with the given format and quality, then returns the bytes as one
 * unbroken line of Base64, since NO_WRAP adds no line breaks.
 */
package com.example.signal.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as Base64 text for Dart.
 */
public final class Base64Codec {

    public static String encodeBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
