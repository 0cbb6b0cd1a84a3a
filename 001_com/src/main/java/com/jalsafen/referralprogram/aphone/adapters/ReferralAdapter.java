/*
 * Backs a list of referred users, binding each Referrals entry to a swipeable row. Each row shows
 * a short name, an initial or a profile photo, tier progress, bonus dollars and a "new" badge.
 * getView reuses rows through ViewHolder tags and sets the click listeners again on every bind, so
 * they always act on the current referral. Nudge and delete taps call APICallsController, and
 * failures go to the hosting ReferralActivity. A successful delete removes the entry from the list
 * and calls notifyDataSetChanged, whose override asks the activity for its empty view once no
 * entries remain.
 */
package com.jalsafen.referralprogram.aphone.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.swipe.SwipeLayout;
import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.activities.ReferralActivity;
import com.jalsafen.referralprogram.aphone.activities.ReferralSdk;
import com.jalsafen.referralprogram.aphone.controller.APICallsController;
import com.jalsafen.referralprogram.aphone.models.referralsModel.Referrals;
import com.jalsafen.referralprogram.aphone.models.referralsModel.Tier;
import com.jalsafen.referralprogram.aphone.utility.Logger;
import com.jalsafen.referralprogram.aphone.utility.Utils;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.model.Data;

import java.util.ArrayList;
import java.util.List;

public class ReferralAdapter extends BaseAdapter {
    private List<Referrals> mReferrals = new ArrayList<>();
    private Context mContext;

    public ReferralAdapter(final Context context, List<Referrals> list) {
        mContext = context;
        // The caller's list itself is kept, not a copy, so deletes made here change the caller's
        // list too.
        mReferrals = list;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mReferrals.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the view lookups run only
        // when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.custom_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.custom_item_name);
            viewHolder.nudge = (TextView) view.findViewById(R.id.custom_item_nudge);
            viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            viewHolder.initial = (TextView) view.findViewById(R.id.custom_item_initial);
            viewHolder.userImage = (ImageView) view.findViewById(R.id.custom_item_image);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.custom_item_progress);
            viewHolder.progressStatus = (TextView) view.findViewById(R.id.custom_item_progress_status);
            viewHolder.dollarAmount = (TextView) view.findViewById(R.id.custom_item_dollar_amount);
            viewHolder.newText = (TextView) view.findViewById(R.id.custom_item_new);
            viewHolder.progressBarNudge = (ProgressBar) view.findViewById(R.id.custom_item_nudge_progress);
            viewHolder.delete = (TextView) view.findViewById(R.id.custom_item_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final Referrals referral = mReferrals.get(i);
        final String finalUsername = getFormattedUserName(referral.getFirstName(), referral.getLastName(), referral.getEmail());
        viewHolder.name.setText(finalUsername);
        // The initial is the first character of the formatted name, upper-cased; "ada" gives "A".
        viewHolder.initial.setText(String.valueOf(finalUsername.charAt(0)).toUpperCase());
        // A final copy of the holder, so the anonymous listeners below can reach the views of this
        // row.
        final ViewHolder holder = viewHolder;
        viewHolder.nudge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows and clicks are disabled while the request is pending, so
                // repeated taps cannot send duplicate nudges.
                holder.progressBarNudge.setVisibility(View.VISIBLE);
                holder.nudge.setClickable(false);
                APICallsController.INSTANCE.nudgeUsers(mContext, new OnRequestFinishedListener<Data>() {
                    @Override
                    public void onSuccess(@NonNull Data data, @Nullable String s) {
                        // On success the button is greyed and stays unclickable; only onFailure
                        // makes it clickable again.
                        holder.progressBarNudge.setVisibility(View.GONE);
                        Utils.setBackgroundColor(holder.nudge.getBackground(), mContext.getResources().getColor(R.color.nudge_disable));
                        Toast.makeText(mContext, finalUsername + " has been nudged!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<Data> perkResponse) {
                        holder.progressBarNudge.setVisibility(View.GONE);
                        holder.nudge.setClickable(true);
                        // Errors are passed on only when the adapter's context is a
                        // ReferralActivity; any other host gets no error handling here.
                        if (mContext instanceof ReferralActivity) {
                            ((ReferralActivity) mContext).handleAPIError(errorType, perkResponse);
                        }
                    }
                }, String.valueOf(referral.getId()));
            }
        });

        // The access token is read when the row is bound, not when delete is tapped, and is
        // captured by the listener below.
        final String accessToken = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(mContext).getAccessToken();
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the request runs, so a second tap cannot send a
                // second delete; failure enables it again.
                holder.delete.setClickable(false);
                APICallsController.INSTANCE.deleteTeammate(mContext, new OnRequestFinishedListener<Data>() {
                    @Override
                    public void onSuccess(@NonNull Data data, @Nullable String s) {
                        Toast.makeText(mContext, "User has been deleted", Toast.LENGTH_LONG).show();
                        // The entry is removed by object, not by position, so the index bound into
                        // this row does not matter after other deletes.
                        mReferrals.remove(referral);
                        ReferralAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<Data> perkResponse) {
                        holder.delete.setClickable(true);
                        if (mContext instanceof ReferralActivity) {
                            ((ReferralActivity) mContext).handleAPIError(errorType, perkResponse);
                        }
                    }
                }, accessToken, String.valueOf(referral.getUuid()));
            }
        });
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        // Defaults to "0", so the label reads 0% when the tier or its percentage is missing.
        String progressValue = "0";
        Tier tier = referral.getTier();
        try {
            if (tier != null) {
                if (tier.getPercentage() != null && tier.getPercentage().length() > 0) {
                    // If the percentage cannot be parsed, Double.valueOf throws before
                    // progressValue is assigned, so the label keeps "0". A value of "42.7" sets
                    // the bar to 42.
                    viewHolder.progressBar.setProgress(Double.valueOf(tier.getPercentage()).intValue());
                    progressValue = tier.getPercentage();
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        int bonus = tier != null ? tier.getBonus() : 0;
        // Integer division truncates to whole dollars. A tier at "42.7" with bonus 2500 reads "42%
        // towards earning $2", and the amount shows "2$".
        String progressLabel = Double.valueOf(progressValue).intValue() + "% towards earning $" + bonus / 1000;
        viewHolder.progressStatus.setText(progressLabel);
        viewHolder.dollarAmount.setText(bonus / 1000 + "$");
        // A referral that cannot be nudged gets a greyed, unclickable button; one that can is
        // tinted with the SDK primary color.
        if (referral.getAllowNudge()) {
            viewHolder.nudge.setClickable(true);
            Utils.setBackgroundColor(viewHolder.nudge.getBackground(), ReferralSdk.INSTANCE.getPrimaryColor());
        } else {
            viewHolder.nudge.setClickable(false);
            Utils.setBackgroundColor(viewHolder.nudge.getBackground(), mContext.getResources().getColor(R.color.nudge_disable));
        }
        // The initial is hidden with INVISIBLE while the photo loads and is shown again only if
        // the load fails.
        if (referral.getProfileImage() != null && referral.getProfileImage().length() > 0) {
            viewHolder.initial.setVisibility(View.INVISIBLE);
            Glide.with(mContext)
                    .load(referral.getProfileImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // Failed, show alternative view
                            holder.initial.setVisibility(View.VISIBLE);
                            // Returning false lets Glide continue with its default handling, so on
                            // success it still sets the drawable into the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            holder.userImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(viewHolder.userImage);
        } else {
            viewHolder.initial.setVisibility(View.VISIBLE);
            viewHolder.userImage.setVisibility(View.GONE);
        }
        long diff = ReferralSdk.INSTANCE.getDifferenceBetweenTwoDates(referral.getSubscriptionDate());
        // The "new" badge shows when the value from getDifferenceBetweenTwoDates for the
        // subscription date is 7 or less.
        if (diff <= 7) {
            viewHolder.newText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after every change, including the delete success path. An emptied list makes a
        // ReferralActivity host swap in its empty view.
        if (mReferrals.size() == 0) {//If there is no referral in list show empty view
            if (mContext != null && mContext instanceof ReferralActivity) {
                ((ReferralActivity) mContext).showEmptyWrapper();
            }
        }
    }

    private String getFormattedUserName(String firstName, String lastName, String email) {
        String userName;
        if (firstName != null && firstName.length() > 0) {
            userName = firstName + " " + ((lastName != null && lastName.length() > 0) ? lastName.toUpperCase().charAt(0) + "." : "");
        } else {
            userName = email.substring(0, email.indexOf("@"));
        }
        Logger.d(userName);
        return userName;
    }

    /**
     * Caches one row's child views. It is stored in the row's tag so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        TextView name;
        TextView initial;
        TextView nudge;
        TextView progressStatus;
        TextView delete;
        TextView dollarAmount;
        TextView newText;
        ImageView userImage;
        SwipeLayout swipeLayout;
        ProgressBar progressBar;
        ProgressBar progressBarNudge;
    }
}
