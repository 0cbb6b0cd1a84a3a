/*
 * Shows an update prompt configured entirely through static fields set before launch:
 * m_bIsForceUpdate hides the close control and m_strUrl is the link the update button opens. The
 * back key is ignored, so a forced update can only be left through that link. m_bIsDisplayed is
 * true from onCreate until onDestroy.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ForceUpdateActivity extends Activity {

    /**
     * Lets other code check whether this prompt is currently on screen.
     */
    public static boolean m_bIsDisplayed = false;
    public static boolean m_bIsForceUpdate = false;
    public static String m_strUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            m_bIsDisplayed = true;
            // Android requires window features to be requested before content is set, so this runs
            // before setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {

        }
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_forceupdate);
        TextView  closeBox = (TextView) findViewById(R.id.closeBox);
        // With the close box hidden and back ignored, a forced update leaves the update button as
        // the only action.
        if (m_bIsForceUpdate) {
            closeBox.setVisibility(View.GONE);
        }
        closeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnUpdate = (Button) findViewById(R.id.buttonUPdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open m_strUrl, startActivity throws, and the catch opens this
                    // package's store page instead.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_strUrl));
                    startActivity(myIntent);
                } catch (Exception e) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.evdavex.apptrailers"));
                    startActivity(myIntent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_bIsDisplayed = false;
    }
}
