/*
 * Shows the account settings menu with login, logout, create or edit account, rate and feedback
 * entries, whose labels and visibility follow EvdaVexUser.getState(). updateState reapplies that
 * state on create, on every resume, and after logout or rating, so returning from the login or
 * account screens refreshes the menu. onResume also resets the header image and fades the entries
 * in with staggered values.
 */
package com.pritavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.animations.FadeAnimation;
import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.Global;
import com.evdavex.apptrailers.R;
import com.lanrarex.EmailHelper;

public class SettingsActivity extends Activity {
    /**
     * These are the menu entries whose visibility and text updateState switches.
     */
    public TextView login, logout, rate, feedback, create;
    ImageView header;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        login = (TextView) findViewById(R.id.settings_login);
        logout = (TextView) findViewById(R.id.settings_logout);
        rate = (TextView) findViewById(R.id.settings_rateUs);
        feedback = (TextView) findViewById(R.id.settings_sendFeedback);
        create = (TextView) findViewById(R.id.settings_createAccount);
        // The header image is looked up inside the included header layout; the local View below
        // reuses the name to fill the level, points and progress bar.
        header = (ImageView) findViewById(R.id.settings_header).findViewById(
                R.id.messageHeader);

        View header = findViewById(R.id.settings_header);
        ((TextView) header.findViewById(R.id.header_level)).setText("Level "
                + EvdaVexUser.getLevel() + "  ");
        ((TextView) header.findViewById(R.id.header_points))
                .setText(EvdaVexUser.getPoints() + "  ");

        ProgressBar prog = (ProgressBar) header.findViewById(R.id.header_progressBar);
        prog.setProgress(EvdaVexUser.getLevelProgress());

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(SettingsActivity.this, LoginActivity.class);
                SettingsActivity.this.startActivity(i);
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(SettingsActivity.this,
                        CreateEditAccountActivity.class);
                SettingsActivity.this.startActivityForResult(i, 0);

            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailHelper.sendEmailFeedback(SettingsActivity.this.getApplicationContext());
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After logout the menu is redrawn at once, so the entries match the new user
                // state.
                EvdaVexUser.logout();

                updateState();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing through a market: URI, then sets Global.activitySwitch
                // and refreshes the menu.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("market://details?id=com.evdavex.apptrailers"));
                startActivity(intent);
                Global.activitySwitch = true;
                updateState();

            }
        });

        updateState();

    }

    @Override
    public void onResume() {
        super.onResume();
        header.setImageResource(R.drawable.header_account_settings2x);
        EvdaVexAPI.logD(AppTrailers.LOGTAG,
                "Changing header to account settings");
        updateState();
        // The fade values grow down the list, from 500 for create to 800 for feedback, so the
        // entries appear one after another.
        create.startAnimation(FadeAnimation.fadeIn(500));
        login.startAnimation(FadeAnimation.fadeIn(600));
        logout.startAnimation(FadeAnimation.fadeIn(600));
        rate.startAnimation(FadeAnimation.fadeIn(700));
        feedback.startAnimation(FadeAnimation.fadeIn(800));

    }

    /**
     * State 0 offers create and login, state 1 offers edit and logout, and state 2 offers only
     * login with a member label; any other value leaves the views as they are. States 0 and 1
     * never reset the login text, so 'Login - Already a Member' stays once state 2 has set it.
     */
    public void updateState() {
        switch (EvdaVexUser.getState()) {
            case 0:
                create.setText("Create Account");
                create.setVisibility(View.VISIBLE);
                login.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
                break;
            case 1:
                create.setText("Edit Account");
                create.setVisibility(View.VISIBLE);
                logout.setVisibility(View.VISIBLE);
                login.setVisibility(View.GONE);
                break;
            case 2:
                login.setText("Login - Already a Member");
                logout.setVisibility(View.GONE);
                create.setVisibility(View.GONE);
                login.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
