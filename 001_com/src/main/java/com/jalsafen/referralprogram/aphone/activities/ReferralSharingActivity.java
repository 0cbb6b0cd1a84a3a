/*
 * Shows the user's referral code and points, and shares the code as plain text through the system
 * chooser. onCreate first shows any details cached in ReferralSdk, then fetches fresh ones in
 * every case. A success replaces both the cache and the shown code; a failure only shows a toast
 * and leaves what is on screen. The share button reads the code from ReferralSdk, not from the
 * view, so without cached details it stays disabled until the fetch succeeds.
 */
package com.jalsafen.referralprogram.aphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.controller.APICallsController;
import com.jalsafen.referralprogram.aphone.models.userModel.UserInfo;
import com.jalsafen.referralprogram.aphone.utility.Utils;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

/**
 * Invite friends: shows the user's referral code and shares it through the apps that send text.
 */
public class ReferralSharingActivity extends BaseActivity {
    private TextView mReferralCode;
    private TextView mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_sharing);
        initializeActionBar(getString(R.string.referral_invite_friends));
        mReferralCode = (TextView) findViewById(R.id.sharing_referral_code);
        mShare = (TextView) findViewById(R.id.sharing_share);
        // Both take the host's primary colour: the code's box on its dashed border, the share
        // button on its fill.
        setDashedLineColor(mReferralCode.getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        Utils.setBackgroundColor(mShare.getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Shows the details fetched before, if any, and fetches the signed-in user's (a push link
        // can open this screen first, or after another user signed in).
        if (ReferralSdk.INSTANCE.getUserInfo() != null) {
            showUserInfo(ReferralSdk.INSTANCE.getUserInfo());
        } else {
            mShare.setEnabled(false);
        }
        APICallsController.INSTANCE.fetchUserInfo(this, new OnRequestFinishedListener<UserInfo>() {
            @Override
            public void onSuccess(@NonNull UserInfo data, @Nullable String message) {
                ReferralSdk.INSTANCE.setUserInfo(data);
                showUserInfo(data);
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<UserInfo> response) {
                // Uses the server's message when there is one, otherwise the general error text.
                // Unlike the team screen, an empty message passes through, and network errors get
                // no text of their own.
                Toast.makeText(ReferralSharingActivity.this, response != null && response.getMessage() != null
                        ? response.getMessage() : getString(R.string.referral_unexpected_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showUserInfo(UserInfo userInfo) {
        mReferralCode.setText(userInfo.getReferralId());
        updatePerkPoints(userInfo.getAvailablePerks());
        // Each caller passes details that are already stored in ReferralSdk, which share() reads,
        // so the button can be enabled here.
        mShare.setEnabled(true);
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referral_share_subject));
        // The host app's label and the referral code fill the referral_share_text format, in that
        // order.
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_share_text,
                getApplicationInfo().loadLabel(getPackageManager()), ReferralSdk.INSTANCE.getUserInfo().getReferralId()));
        // createChooser shows the list of apps each time instead of sending through a remembered
        // default.
        startActivity(Intent.createChooser(send, getString(R.string.referral_share_via)));
    }
}
