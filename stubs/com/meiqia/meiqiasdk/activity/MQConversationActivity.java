// Stand-in for the Meiqia chat SDK (a chat service): a plain chat screen that shows the client info
// and tells the registered lifecycle callback of its own lifecycle.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

public class MQConversationActivity extends Activity {

    private MQActivityLifecycleCallback callback() {
        return MQConfig.getActivityLifecycleCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Chat " + getIntent().getSerializableExtra(MQIntentBuilder.CLIENT_INFO));
        setContentView(text);
        if (callback() != null) callback().onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callback() != null) callback().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback() != null) callback().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback() != null) callback().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callback() != null) callback().onActivityStopped(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callback() != null) callback().onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback() != null) callback().onActivityDestroyed(this);
    }
}
