/*
 * Shows the signed-in user's referral team. onCreate wires the invite and how-it-works buttons,
 * then, with a session, starts two independent requests: one for the user's details (points in the
 * header, cached in ReferralSdk) and one for the team list. The two answer on their own listeners
 * and can finish in either order. Failures of both go through handleAPIError, which shows a toast.
 * The progress view stays up until the team request ends, and an empty team swaps the list for the
 * empty view.
 */
package com.jalsafen.referralprogram.aphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.adapters.ReferralAdapter;
import com.jalsafen.referralprogram.aphone.controller.APICallsController;
import com.jalsafen.referralprogram.aphone.models.referralsModel.Referrals;
import com.jalsafen.referralprogram.aphone.models.userModel.UserInfo;
import com.jalsafen.referralprogram.aphone.utility.Utils;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;

import java.util.List;

/**
 * The team screen: the user's referrals (nudge and delete on a swipe), how it works, invite friends.
 * Needs a signed-in user.
 */
public class ReferralActivity extends BaseActivity {
    /**
     * Swapped out for mEmptyWrapper when the team list comes back empty.
     */
    private ListView mListView;
    private View mProgress;
    private View mEmptyWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        initializeActionBar(getString(R.string.referral_my_team));
        mListView = (ListView) findViewById(R.id.referral_list);
        mProgress = findViewById(R.id.referral_progress);
        mEmptyWrapper = findViewById(R.id.referral_empty_wrapper);
        View.OnClickListener invite = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReferralActivity.this, ReferralSharingActivity.class));
            }
        };
        // The bar's invite button and the one inside the empty view share one listener, so both
        // open the sharing screen.
        findViewById(R.id.referral_invite).setOnClickListener(invite);
        findViewById(R.id.referral_empty_invite).setOnClickListener(invite);
        Utils.setBackgroundColor(findViewById(R.id.referral_invite).getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        findViewById(R.id.referral_how_it_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReferralActivity.this, ReferralTutorialActivity.class));
            }
        });
        // Without a session no request is sent: both requests carry the token placeholder, and
        // AuthRequestHelper.prepareRequest would fail them with AuthException when it has no token
        // to put in its place.
        if (AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(this) == null) {
            Toast.makeText(this, R.string.referral_sign_in, Toast.LENGTH_LONG).show();
            finish();
            // finish() does not end onCreate, so this return is what keeps the fetches below from
            // starting.
            return;
        }
        fetchUserInfo();
        fetchReferrals();
    }

    private void fetchUserInfo() {
        APICallsController.INSTANCE.fetchUserInfo(this, new OnRequestFinishedListener<UserInfo>() {
            @Override
            public void onSuccess(@NonNull UserInfo data, @Nullable String message) {
                // Cached so the sharing screen can show the code at once, before its own fetch
                // answers.
                ReferralSdk.INSTANCE.setUserInfo(data);
                updatePerkPoints(data.getAvailablePerks());
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<UserInfo> response) {
                handleAPIError(errorType, response);
            }
        });
    }

    private void fetchReferrals() {
        // Shown before the request and hidden on both success and failure, so it never stays up
        // after an answer.
        mProgress.setVisibility(View.VISIBLE);
        APICallsController.INSTANCE.fetchReferrals(this, new OnRequestFinishedListener<List<Referrals>>() {
            @Override
            public void onSuccess(@NonNull List<Referrals> data, @Nullable String message) {
                mProgress.setVisibility(View.GONE);
                // Set even for an empty list; the empty view then takes the list's place.
                mListView.setAdapter(new ReferralAdapter(ReferralActivity.this, data));
                if (data.isEmpty()) {
                    showEmptyWrapper();
                }
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<List<Referrals>> response) {
                mProgress.setVisibility(View.GONE);
                handleAPIError(errorType, response);
            }
        });
    }

    /**
     * Shows the server's message for a failed request, or a general one when it sent none.
     */
    public void handleAPIError(ErrorType errorType, PerkResponse<?> perkResponse) {
        // An answer can arrive after the screen was closed; no toast is shown then.
        if (isFinishing()) {
            return;
        }
        // The server's message wins. A null response or an empty message falls back to the
        // network-error text for NETWORK_ERROR and to the general text for any other error type.
        String message = perkResponse != null ? perkResponse.getMessage() : null;
        if (TextUtils.isEmpty(message)) {
            message = getString(errorType == ErrorType.NETWORK_ERROR ? R.string.referral_network_error
                    : R.string.referral_unexpected_error);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the list instead of clearing it, so the empty view is shown alone.
     */
    public void showEmptyWrapper() {
        mListView.setVisibility(View.GONE);
        mEmptyWrapper.setVisibility(View.VISIBLE);
    }
}
