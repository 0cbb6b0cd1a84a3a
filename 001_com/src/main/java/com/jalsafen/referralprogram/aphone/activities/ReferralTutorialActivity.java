/*
 * Shows the referral tutorial screen. It tints the invite button and referral-code box with the
 * SDK primary color, shows the user's referral id and perk points, and writes a line for each
 * reward tier plus a dollar total. All state is read from the ReferralSdk singleton: user info,
 * the tiers list and the screen orientation. onCreate looks up views, wires click handlers and
 * then calls fetchTiers, which renders tiers ReferralSdk already holds or else calls
 * fetchSumOfBonusPoints. onAPICallsComplete renders the same text once tiers exist, and per-tier
 * lines appear only in portrait.
 */
package com.jalsafen.referralprogram.aphone.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.models.tierModel.Tiers;
import com.jalsafen.referralprogram.aphone.utility.Utils;

public class ReferralTutorialActivity extends BaseActivity implements BaseActivity.APICompleteInterface {
    private TextView mReferralCode;
    private TextView mTutorialText1;
    private TextView mTutorialText2;
    private TextView mTutorialText3;
    private TextView mTutorialText4;
    private TextView mTutorialText5;
    private TextView mInviteFriends;
    /**
     * Holds the four portrait tier rows in order, so tier i is written to textViews[i]. It stays
     * null in landscape, where these views are not looked up, and every write to it sits behind
     * the same portrait check.
     */
    private TextView[] textViews;
    /**
     * Label passed to copyToClipboard; the default is kept if the installed app's label cannot be
     * read.
     */
    private String mAppName = "Sample app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be asked for before the content is set (after it, the request throws).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_referral_tutorial);
        // getSupportActionBar returns null when the activity has no action bar, so the hide call
        // is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mInviteFriends = (TextView) findViewById(R.id.tutorial_invite_friends);
        Utils.setBackgroundColor(mInviteFriends.getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        initializeActionBar(getResources().getString(R.string.how_it_works));
        // Perk points are filled in only when ReferralSdk already holds user info.
        if (ReferralSdk.INSTANCE.getUserInfo() != null) {
            updatePerkPoints(ReferralSdk.INSTANCE.getUserInfo().getAvailablePerks());
        }
        mReferralCode = (TextView) findViewById(R.id.tutorial_referral_code_text);
        // Only the portrait layout's tier rows are looked up here; the total line is looked up for
        // both orientations.
        if (ReferralSdk.INSTANCE.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            mTutorialText1 = (TextView) findViewById(R.id.tutorial_txt1);
            mTutorialText2 = (TextView) findViewById(R.id.tutorial_txt2);
            mTutorialText3 = (TextView) findViewById(R.id.tutorial_txt3);
            mTutorialText4 = (TextView) findViewById(R.id.tutorial_txt4);
            textViews = new TextView[]{mTutorialText1, mTutorialText2, mTutorialText3, mTutorialText4};
        }

        mTutorialText5 = (TextView) findViewById(R.id.tutorial_txt5);

        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            // Reads the host app's display label for the clipboard copy; on NameNotFoundException
            // the default name above stays.
            mAppName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The code box may be missing from the layout in use, so its styling here and its click
        // handler are both guarded.
        if (mReferralCode != null) {
            setDashedLineColor(mReferralCode.getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
            if (ReferralSdk.INSTANCE.getUserInfo() != null) {
                mReferralCode.setText(ReferralSdk.INSTANCE.getUserInfo().getReferralId());
            }
        }
        setClickHandlers();
        fetchTiers();
    }

    private void setClickHandlers() {
        mInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferralTutorialActivity.this, ReferralSharingActivity.class);
                // CLEAR_TOP and REORDER_TO_FRONT reuse an existing sharing screen in the task
                // instead of stacking a new one. Finishing afterwards drops the tutorial from the
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        if (mReferralCode != null) {
            mReferralCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies only when user info exists; a tap with no user info does nothing.
                    if (ReferralSdk.INSTANCE.getUserInfo() != null) {
                        copyToClipboard(ReferralSdk.INSTANCE.getUserInfo().getReferralId(), mAppName);
                    }
                }
            });
        }
    }

    private void fetchTiers() {
        // Renders at once when ReferralSdk already holds a non-empty tiers list; otherwise it
        // defers to fetchSumOfBonusPoints from the base class.
        if (ReferralSdk.INSTANCE.getTiersList() != null && ReferralSdk.INSTANCE.getTiersList().size() > 0) {
            int perkPointsSum = 0;
            for (int i = 0; i < ReferralSdk.INSTANCE.getTiersList().size(); i++) {
                Tiers tiers = ReferralSdk.INSTANCE.getTiersList().get(i);
                if (ReferralSdk.INSTANCE.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    // Null user info falls to the "you both earn" wording; only a user with team
                    // earnings off sees "you earn".
                    if (ReferralSdk.INSTANCE.getUserInfo() != null && !ReferralSdk.INSTANCE.getUserInfo().getReferralTeamEarnings()) {
                        // The bonus is divided by 1000 and truncated to whole dollars, so a bonus
                        // of 5000 shows "$5" and 2500 shows "$2".
                        textViews[i].setText(getFormattedPoints(tiers.getPointsMax()) + " points, " + "you earn $" + Double.valueOf(tiers.getBonus() / 1000).intValue());
                    } else {
                        textViews[i].setText(getFormattedPoints(tiers.getPointsMax()) + " points, " + "you both earn $" + Double.valueOf(tiers.getBonus() / 1000).intValue());
                    }
                    textViews[i].setVisibility(View.VISIBLE);
                }
                // The total adds each tier's truncated dollars in both orientations; bonuses 5000,
                // 10000 and 15000 give 30.
                perkPointsSum += Double.valueOf(tiers.getBonus() / 1000).intValue();
            }
            if (ReferralSdk.INSTANCE.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                mTutorialText5.setText("That’s $" + perkPointsSum + " per teammate!");
                mTutorialText5.setVisibility(View.VISIBLE);
            } else {
                mTutorialText5.setText("Up to $" + perkPointsSum + " per referral!");
                mTutorialText5.setVisibility(View.VISIBLE);
            }
        } else {
            fetchSumOfBonusPoints();
        }
    }

    @Override
    public void onAPICallsComplete() {
        // Callback from BaseActivity.APICompleteInterface. It renders exactly as fetchTiers does,
        // and does nothing while the tiers list is still null or empty.
        if (ReferralSdk.INSTANCE.getTiersList() != null && ReferralSdk.INSTANCE.getTiersList().size() > 0) {
            int perkPointsSum = 0;
            for (int i = 0; i < ReferralSdk.INSTANCE.getTiersList().size(); i++) {
                Tiers tiers = ReferralSdk.INSTANCE.getTiersList().get(i);
                if (ReferralSdk.INSTANCE.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    if (ReferralSdk.INSTANCE.getUserInfo() != null && !ReferralSdk.INSTANCE.getUserInfo().getReferralTeamEarnings()) {
                        textViews[i].setText(getFormattedPoints(tiers.getPointsMax()) + " points, " + "you earn $" + Double.valueOf(tiers.getBonus() / 1000).intValue());
                    } else {
                        textViews[i].setText(getFormattedPoints(tiers.getPointsMax()) + " points, " + "you both earn $" + Double.valueOf(tiers.getBonus() / 1000).intValue());
                    }
                    textViews[i].setVisibility(View.VISIBLE);
                }
                perkPointsSum += Double.valueOf(tiers.getBonus() / 1000).intValue();
            }
            if (ReferralSdk.INSTANCE.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                mTutorialText5.setText("That’s $" + perkPointsSum + " per teammate!");
                mTutorialText5.setVisibility(View.VISIBLE);
            } else {
                mTutorialText5.setText("Up to $" + perkPointsSum + " per referral!");
                mTutorialText5.setVisibility(View.VISIBLE);
            }
        }
    }
}
