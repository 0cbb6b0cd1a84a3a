// Stand-in for the BrightRoll SDK's ad screen: the ad (extras "html", "baseUrl") ends at once and the screen closes.
package com.brightroll.androidsdk;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
