/*
 * Has no screen of its own and serves only as a redirect. On create it launches the external
 * rewards app by its package if it is installed, otherwise it opens that app's store listing, and
 * if no store app can handle that it shows a toast. It finishes in every case.
 */
package com.evdavex.apptrailers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;

public class OrderPerkPlastikActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PerkUtils.m_bIsLog)
            Log.w(PerkUtils.TAG, "Start Perk Plastik order flow");

        PackageManager packageManager = getPackageManager();
        try {
            // Check if standalone perk rewards app is installed
            Intent perkIntent = packageManager.getLaunchIntentForPackage("com.jutera.perkwallet.aphone");
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // entry; throwing here sends that case into the store fallback.
            if (perkIntent == null)
                throw new PackageManager.NameNotFoundException();
            perkIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(perkIntent);
        } catch (PackageManager.NameNotFoundException e) {
            // Open standalone perk rewards app in Google Play
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jutera.perkwallet.aphone")));
            } catch (android.content.ActivityNotFoundException e1) {
                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
            }
        }

        // Reached after any of the three outcomes, so this activity never remains on the back
        // stack.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ("com.jalsafen.action.ORDER_PERK_PLASTIK".equals(intent.getAction())) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
