/*
 * Shows a rate-the-app prompt whose buttons close it, open an in-app web page for feedback, or
 * hand a link to whatever app handles ACTION_VIEW. A receiver for the APPTRAILERS.ACTION_FINISH
 * broadcast is registered on creation and dropped on destroy, so the app can close this prompt
 * from elsewhere.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppRatingActivity extends Activity {

    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_apprating);
        this.registerFinishReceiver();

        // Tapping the background view dismisses the prompt, the same as the close button.
        RelativeLayout btn_background = findViewById(R.id.bg_apprating);
        btn_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRatingActivity.this.finish();
            }
        });

        TextView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRatingActivity.this.finish();
            }
        });

        // Feedback opens WebviewActivity with url and title extras; the prompt is not finished, so
        // it remains when the page is closed.
        TextView btnNeedWork = findViewById(R.id.btnNeedWork);
        btnNeedWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AppRatingActivity.this.getApplicationContext(), WebviewActivity.class);
                myIntent.putExtra("url", "http://support.example/anonymous_requests/new");
                myIntent.putExtra("title", "Send Feedback");
                AppRatingActivity.this.startActivity(myIntent);
            }
        });

        // The positive answer opens the link in an external handler and also leaves the prompt
        // open.
        TextView btnGreat = findViewById(R.id.btnGreat);
        btnGreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://ad.apsalar.com/api/v1/ad?re=0&st=YOUR_APSALAR_ST&h=YOUR_APSALAR_HASH"));

                startActivity(browserIntent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterFinishReceiver();
    }

    /**
     * Unregisters first, so at most one receiver is held; registration errors are swallowed.
     */
    private void registerFinishReceiver() {
        try {
            this.unregisterFinishReceiver();
            this.finishReceiver = new FinishReceiver();
            this.registerReceiver(this.finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
        }
    }

    private void unregisterFinishReceiver() {
        try {
            if (this.finishReceiver != null) {
                this.unregisterReceiver(this.finishReceiver);
                this.finishReceiver = null;
            }
        } catch (Exception ex) {
        }
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                AppRatingActivity.this.finish();
            }

        }
    }
}
