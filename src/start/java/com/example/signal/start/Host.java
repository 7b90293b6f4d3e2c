/*
 * Drives the app under Robolectric for scripted runs and writes a text transcript through the out
 * consumer. run parses one script line into a channel call, a platform view creation or a wait.
 * Each of these ends with pump, which drains the main looper, launches activity intents aimed at
 * this app and destroys activities that have finished. Replies and events coming back from the
 * engine, media store inserts and activity starts are all written as lines.
 */
package com.example.signal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import com.example.signal.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does the host's part under Robolectric: builds MainActivity, acts as Dart on its engine, runs the
 * main looper, and launches the app's own activities that the code starts, as Android would.
 */
public class Host {
    public final ActivityController<MainActivity> main;
    /**
     * The engine's Dart executor; its listener receives every event and reply, and describe turns
     * each into one line.
     */
    public final DartExecutor dart;
    /** The app's activities launched so far, newest last. */
    public final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    /**
     * Receives each transcript line in the order things happen.
     */
    private final Consumer<String> out;

    public Host(Consumer<String> out) {
        this.out = out;
        // Robolectric creates the provider, not this class, so the provider gets the sink through
        // a static field set before registration.
        MediaStoreProvider.out = out;
        // Registered before MainActivity is built, so any media store insert, such as ImageSaver's
        // on Android 10 and later, reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dart = main.get().getFlutterEngine().getDartExecutor();
        dart.listener = item -> out.accept(describe(item));
        pump();
    }

    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.call(channel, method, arguments);
        // Pumping after the call lets work the call posted run, so replies that arrive later are
        // printed before the next script line.
        pump();
        return reply;
    }

    public PlatformView view(String viewType, Object creationArguments) {
        PlatformView view = dart.createView(viewType, creationArguments);
        // A web view, for example, prints "view", the type and then "WebView".
        out.accept("view " + viewType + " " + view.getView().getClass().getSimpleName());
        pump();
        return view;
    }

    /** Lets the main looper's clock run on. */
    public void waitMillis(long millis) {
        // idleFor advances the looper clock and runs tasks posted with a delay, such as a
        // CountdownView's removal after its seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** The newest launched activity of this class, or null. */
    public <T extends Activity> T activity(Class<T> type) {
        // Searched from the end, so the newest matching activity wins.
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (type.isInstance(launched.get(i).get())) return type.cast(launched.get(i).get());
        }
        return null;
    }

    /** Runs what is due on the main looper, starts what was asked to start, ends what finished. */
    public void pump() {
        // Looped because idling can start an activity, and creating that activity can post more
        // work or start further activities; the loop ends when no started intent is left.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) break;
            out.accept("start " + intent.toUri(0));
            launch(intent);
        }
        // The isDestroyed check keeps later pumps from driving an already destroyed activity
        // through its lifecycle again.
        for (ActivityController<? extends Activity> controller : launched) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private void launch(Intent intent) {
        // Intents without a component, or aimed at another package, are only logged.
        // ImagePickerPlugin's ACTION_PICK intent, for example, names no component, so no picker
        // activity is created.
        if (intent.getComponent() == null
                || !RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName())) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            launched.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            out.accept("no activity " + intent.getComponent().getClassName());
        }
    }

    /** One line of a calls file: "channel method [json]", "view type json", "wait ms" or "# note". */
    public void run(String line) throws JSONException {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.accept("> " + line);
        // The split keeps at most three parts, so JSON containing spaces stays whole: "wait 500"
        // gives two parts, and a call with a JSON object gives three.
        String[] parts = line.split("\\s+", 3);
        Object arguments = parts.length > 2 ? json(parts[2]) : null;
        if ("wait".equals(parts[0])) {
            // wait reads its milliseconds from the second part.
            waitMillis(Long.parseLong(parts[1]));
        } else if ("view".equals(parts[0])) {
            view(parts[1], arguments);
        } else {
            call(parts[0], parts[1], arguments);
        }
    }

    /** Dart's values from JSON; {"$bytes": base64} stands for a Uint8List. */
    public static Object json(String text) throws JSONException {
        return java(new JSONTokener(text).nextValue());
    }

    private static Object java(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Only an object whose single key is $bytes becomes bytes: {"$bytes":"AAE="} gives two
            // bytes, while an object with a second key stays a map.
            if (object.length() == 1 && object.has("$bytes")) return Base64.decode(object.getString("$bytes"), Base64.DEFAULT);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, java(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(java(((JSONArray) value).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as
        // org.json returns them.
        return value == JSONObject.NULL ? null : value;
    }

    private static String text(Object value) {
        // Byte arrays print only their length, e.g. <2 bytes>.
        if (value instanceof byte[]) return "<" + ((byte[]) value).length + " bytes>";
        String text = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
        // org.json escapes slashes as \/; undoing that keeps file paths readable in the
        // transcript.
        return text.replace("\\/", "/");
    }

    private static String describe(Object item) {
        if (item instanceof DartExecutor.Event) {
            DartExecutor.Event event = (DartExecutor.Event) item;
            return "event " + event.channel + " " + event.method + " " + text(event.arguments);
        }
        DartExecutor.Reply reply = (DartExecutor.Reply) item;
        // notImplemented takes precedence over an error code, and a reply with neither counts as
        // success.
        String answer = reply.notImplemented ? "notImplemented"
                : reply.errorCode != null ? "error " + reply.errorCode + " " + reply.errorMessage
                : "success " + text(reply.value);
        return "reply " + reply.channel + " " + reply.method + " " + answer;
    }

    /** Android's media store, as far as the app uses it: each inserted item is a file in shared storage. */
    public static class MediaStoreProvider extends ContentProvider {
        static Consumer<String> out;
        /**
         * Inserted files in order; an item's id is its index plus one.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file goes into the shared-storage directory named by RELATIVE_PATH, such as
            // Pictures, under DISPLAY_NAME.
            File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            // insert only records the path; the file itself is created when openFile is called
            // with a writing mode such as "w".
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            out.accept("media store " + values.getAsString(MediaStore.MediaColumns.MIME_TYPE) + " " + files.get(files.size() - 1));
            // The id is the new list size, so the first insert returns id 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the id back to its file; an id that insert never returned throws instead of
            // opening anything.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries return no cursor, and type, delete and update report nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
