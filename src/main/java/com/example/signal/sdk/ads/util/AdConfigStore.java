/*
 * Lazily builds one AdInfo from a JSON file inside the app's own APK. getAdInfo opens the APK as a
 * zip, readStream turns the entry into text, and the JSON keys fill the AdInfo. Besides the three
 * ids, the node_url key is read too. After the first call, callers always get the same AdInfo
 * object.
 */
package com.example.signal.sdk.ads.util;

import android.text.TextUtils;

import com.example.signal.App;
import com.example.signal.ads.core.bean.AdInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel config (site_id, soft_id, user_id) packed into the installed APK. It is read on the
 * first call and kept for the process.
 */
public final class AdConfigStore {
    private static final AdConfigStore instance = new AdConfigStore();

    public static AdConfigStore getInstance() {
        return instance;
    }

    /**
     * Assigned before any reading starts, so the fields filled later all land in this same object.
     */
    private AdInfo config;
  
    public AdInfo getAdInfo() {
        // The result is cached even when reading fails. A missing or unreadable file yields empty
        // fields for the whole process and is never retried.
        if (config == null) {
            config = new AdInfo();
            String channel = null;
            // sourceDir is the path of the installed base APK, which can be opened as an ordinary
            // zip.
            String apkPath = App.getInstance().getContext().getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            // the channel config is packed into the APK's META-INF
            try {
                zipFile = new ZipFile(apkPath);
                // If the entry is absent, getEntry returns null and getInputStream throws. That
                // lands in the catch, and channel stays null.
                ZipEntry entry = zipFile.getEntry("META-INF/channelconfig.json");
                // The stream is not closed here; readStream closes it, and closing the zip below
                // also closes its entry streams.
                InputStream stream = zipFile.getInputStream(entry);
                channel = readStream(stream);
            } catch (Exception e) {
                // do nothing
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Parsing runs in finally, after the zip is closed. The text has already been
                // fully read by then.
                if (!TextUtils.isEmpty(channel)) {
                    try {
                        // getString throws on a missing key. Fields set before that key keep their
                        // values, and later ones stay unset.
                        JSONObject jsonObject = new JSONObject(channel);
                        config.setSiteId(jsonObject.getString("site_id"));
                        config.setSoftId(jsonObject.getString("soft_id"));
                        config.setUserId(jsonObject.getString("user_id"));
                        config.setNodeUrl(jsonObject.getString("node_url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return config;
    }
  
    /**
     * Reads the whole stream line by line with the platform default charset and returns the joined
     * text.
     */
    private String readStream(InputStream stream) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(stream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, which JSON parsing
                // ignores.
                sb.append(line + "\n");
            }
            String res = sb.toString();
            // These closes run only after the whole text has been read.
            stream.close();
            br.close();
            return res;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any read error yields "", which getAdInfo treats like a missing file.
        return "";
    }
}
