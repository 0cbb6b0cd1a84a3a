package com.jalsafen.nielsenplayer.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The player's settings row that the host's Settings screen shows once the SDK is initialised.
 */
public class NielsenSettingsLayout extends LinearLayout {
    public NielsenSettingsLayout(Context context) {
        super(context);
    }

    public NielsenSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
