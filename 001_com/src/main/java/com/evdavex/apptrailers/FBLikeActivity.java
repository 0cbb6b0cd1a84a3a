/*
 * Shows a screen with a close control and a like button. The close control simply finishes the
 * activity, while the like button opens FBLikeWebActivity and then finishes this one. A broadcast
 * receiver is registered in onCreate and removed in onDestroy, and it finishes the activity
 * whenever the APPTRAILERS.ACTION_FINISH action arrives. The Facebook CallbackManager created in
 * onCreate receives every onActivityResult call.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;

public class FBLikeActivity extends Activity {

    private CallbackManager callbackManager;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fblike);

        // Must exist before any result arrives, because onActivityResult dereferences it.
        callbackManager = CallbackManager.Factory.create();

        final TextView exitButton = (TextView) this.findViewById(R.id.alert_iv_closebtn);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerFinishReceiver();

        Button appLikeBtn = (Button) findViewById(R.id.buttonFbLike);

        appLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FBLikeWebActivity.class));
                finish();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        try {
            // Unregistering first keeps repeated calls from leaving an earlier receiver
            // registered.
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter(
                    "APPTRAILERS.ACTION_FINISH"));
        } catch (Exception e) {
        }
    }

    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                // Clearing the field makes a later call, such as from onDestroy after an earlier
                // unregister, do nothing.
                finishReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check repeats it.
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH"))
                FBLikeActivity.this.finish();
        }
    }

}
