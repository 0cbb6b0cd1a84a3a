/*
 * Sends APPTRAILERS.ACTION_LOGIN_SIGNUP_FINISH, a different action from the
 * APPTRAILERS.ACTION_FINISH that the FinishReceiver classes in the other screens filter on.
 */
package com.evdavex.apptrailers;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.evdavex.apptrailers.Utils.PerkUtils;

/**
 * Shown to a suspended user; dismissing it closes the screen and, after a delay,
 * broadcasts that the login/signup flow should finish.
 */
public class SuspendedUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_suspended_user);

        Button suspendedUserOkButton = (Button)findViewById(R.id.btn_ok);
        suspendedUserOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	finish();
            	// The Handler is created on the UI thread, so the runnable runs there 2000 ms
            	// later. It sends through the application context because this activity has
            	// already finished by then.
            	new Handler().postDelayed(new Runnable() {
					public void run() {
				        PerkUtils.getAppContext().sendBroadcast(new Intent("APPTRAILERS.ACTION_LOGIN_SIGNUP_FINISH"));
					}
				}, 2000);
			}
		});
    }
}
