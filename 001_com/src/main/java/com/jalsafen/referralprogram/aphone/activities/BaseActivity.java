package com.jalsafen.referralprogram.aphone.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.controller.APICallsController;
import com.jalsafen.referralprogram.aphone.models.tierModel.Tiers;
import com.jalsafen.referralprogram.aphone.utility.Logger;
import com.jalsafen.referralprogram.aphone.utility.Utils;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Base of the referral screens: the header bar of their layouts (title, back, the user's points),
 * clipboard and formatting helpers, and the tier fetch.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Implemented by screens that render once the tiers have arrived.
     */
    public interface APICompleteInterface {
        void onAPICallsComplete();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReferralSdk.INSTANCE.attach(this);
    }

    /**
     * Fills the layout's header bar (or the window title when the layout has none).
     */
    protected void initializeActionBar(String title) {
        TextView titleView = (TextView) findViewById(R.id.referral_bar_title);
        if (titleView == null) {
            setTitle(title);
            return;
        }
        titleView.setText(title);
        Utils.setBackgroundColor(findViewById(R.id.referral_bar).getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        findViewById(R.id.referral_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void updatePerkPoints(int points) {
        TextView pointsView = (TextView) findViewById(R.id.referral_bar_points);
        if (pointsView != null) {
            pointsView.setText(getString(R.string.referral_points, getFormattedPoints(points)));
        }
    }

    /**
     * Colours the dashed border of a shape background.
     */
    protected void setDashedLineColor(Drawable background, int color) {
        if (background instanceof GradientDrawable) {
            float density = getResources().getDisplayMetrics().density;
            ((GradientDrawable) background.mutate()).setStroke(Math.round(2 * density), color, 6 * density, 4 * density);
        }
    }

    protected void copyToClipboard(String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(this, R.string.referral_code_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return The points with thousands separators, e.g. 10,000.
     */
    protected String getFormattedPoints(int points) {
        return NumberFormat.getIntegerInstance(Locale.US).format(points);
    }

    /**
     * Fetches the tiers (whose bonuses the screens add up) and tells a screen that waits for them.
     */
    protected void fetchSumOfBonusPoints() {
        APICallsController.INSTANCE.fetchTiers(this, new OnRequestFinishedListener<List<Tiers>>() {
            @Override
            public void onSuccess(@NonNull List<Tiers> data, @Nullable String message) {
                ReferralSdk.INSTANCE.setTiersList(data);
                if (!isFinishing() && BaseActivity.this instanceof APICompleteInterface) {
                    ((APICompleteInterface) BaseActivity.this).onAPICallsComplete();
                }
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<List<Tiers>> response) {
                Logger.d("Tiers not fetched: " + errorType);
            }
        });
    }
}
