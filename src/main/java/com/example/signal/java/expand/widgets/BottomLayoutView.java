/*
 * Gives CountdownView the bottom layout resource, leaves setupViews empty, and on setText passes
 * the text up before writing AdConfig's localized version of it into the window_text view.
 */
package com.example.signal.java.expand.widgets;

import android.content.Context;
import android.widget.TextView;

import com.example.signal.sdk.ads.util.AdConfig;
import com.nonflammable.epidemic.signal.R;

public class BottomLayoutView extends CountdownView {

    public BottomLayoutView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottom_layout;
    }

    @Override
    protected void setupViews() {}

    @Override
    public void setText(String text) {
        super.setText(text);
        // The view is looked up on every call, so view_bottom_layout must contain window_text or
        // the next line throws a NullPointerException.
        TextView windowText = findViewById(R.id.window_text);
        windowText.setText(AdConfig.getInstance().getLocalizedText(text));
    }
}
