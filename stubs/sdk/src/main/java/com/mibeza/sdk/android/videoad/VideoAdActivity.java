// Stand-in for the MibeZa SDK's ad screen that showAd starts: the ad ends at once and the screen returns RESULT_OK.
package com.mibeza.sdk.android.videoad;

import android.app.Activity;
import android.os.Bundle;

public class VideoAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
