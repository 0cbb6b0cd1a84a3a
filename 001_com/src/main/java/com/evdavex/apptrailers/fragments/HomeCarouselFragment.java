/*
 * Shows one carousel image that Picasso loads from the IMG_URL argument, and makes the whole view
 * tappable. When a logged-in user taps, the {aff_sub} placeholder in DEST_URL is replaced with the
 * user's UUID. The URL is then either opened with ACTION_VIEW or, when bURL is false, treated as a
 * video id whose details are fetched before AdVideoActivity starts. When a logged-out user taps, a
 * dialog offers the login chooser and registers a broadcast receiver. Once a login or finish
 * broadcast arrives and the user is logged in, the receiver removes itself and repeats the tap.
 */
package com.evdavex.apptrailers.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdavex.apptrailers.AdVideoActivity;
import com.evdavex.apptrailers.LoginChooserActivity;
import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkFileManager;
import com.evdavex.apptrailers.api.VideoData;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.squareup.picasso.Picasso;

public class HomeCarouselFragment extends Fragment {

    private View mView;
    private ImageView img_carousel;
    /**
     * Defaults to opening a link. Without arguments, mUrl stays empty and no click listener is
     * ever set.
     */
    private boolean mbUrl = true;
    private String mUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any failure while inflating or loading is swallowed, so mView may come back null or
        // without a click listener.
        try {
            mView = inflater.inflate(R.layout.fragment_homecarousel, container, false);
            img_carousel = (ImageView) mView.findViewById(R.id.img_carousel);
            Bundle bundle = getArguments();
            if (bundle != null) {
                String strImgUrl = bundle.getString("IMG_URL");
                Picasso.with(img_carousel.getContext()).load(strImgUrl).into(img_carousel);

                mUrl = bundle.getString("DEST_URL");
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick();
                    }
                });

                // getBoolean returns false when the key is absent, so a missing bURL sends the tap
                // down the video-id path.
                mbUrl = bundle.getBoolean("bURL");
            }

        } catch (Exception e) {
        }
        return mView;
    }

    private void itemClick() {
        if (PerkUtils.isUserLoggedIn()) {
            // The result is written back to mUrl, so the substitution happens at most once; later
            // taps, including the one repeated after login, reuse the substituted value.
            if (mUrl.contains("{aff_sub}")) {
                mUrl = mUrl.replace("{aff_sub}", PerkFileManager.loadPerkUser().getUser().getUuid());
            }
            if (mbUrl) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                startActivity(intent);
            } else {
                getmovieDetailswithMovieId(mUrl);
            }
        } else {

            ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
            alertDialogBuilder.setMessage("Log in or sign up for Perk to complete and get your Perk Points!");
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            // The receiver is registered before the login screen starts, so a
                            // broadcast sent when that screen finishes is caught.
                            registerLoginSignUpFinishReceiver();
                            Intent intent = new Intent(getActivity(), LoginChooserActivity.class);
                            intent.putExtra("login mode", 2);
                            startActivity(intent);
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Non-null only between a logged-out tap and either a broadcast received while logged in, or
     * onDestroy.
     */
    private LoginSignupFinishReceiver finishReceiverLoginSignup;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receiver still waiting for a login goes with the fragment.
        unregisterLoginSignupFinishReceiver();
    }

    private void registerLoginSignUpFinishReceiver() {
        try {
            // Dropping any earlier receiver first keeps at most one registered, even after
            // repeated logged-out taps.
            unregisterLoginSignupFinishReceiver();
            finishReceiverLoginSignup = new LoginSignupFinishReceiver();
            IntentFilter filter = new IntentFilter("APPTRAILERS.ACTION_LOGIN_SIGNUP_FINISH");
            // The sign-in and sign-up screens end with "APPTRAILERS.ACTION_FINISH".
            filter.addAction("APPTRAILERS.ACTION_FINISH");
            // The receiver is registered on the activity, so removing it also goes through
            // getActivity(). A null activity throws here and the exception is ignored.
            getActivity().registerReceiver(finishReceiverLoginSignup, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterLoginSignupFinishReceiver() {
        try {
            if (finishReceiverLoginSignup != null) {
                // If this throws, the field is not cleared and keeps its old receiver.
                getActivity().unregisterReceiver(finishReceiverLoginSignup);
                finishReceiverLoginSignup = null;
            }
        } catch (Exception e) {
        }

    }

    private final class LoginSignupFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the user is still logged out leaves the receiver
            // registered for the next one.
            if (PerkUtils.isUserLoggedIn()) {
                // Handled once: a later login finish does not re-run the tap.
                unregisterLoginSignupFinishReceiver();
                itemClick();
            }
        }
    }

    private void getmovieDetailswithMovieId(String mMovieId) {
        // The id passed is mUrl, after any {aff_sub} substitution.
        PerkAPIController.INSTANCE.getVideoDetailsFromID(getActivity(), mMovieId, new OnRequestFinishedListener<VideoData>() {
            @Override
            public void onSuccess(@NonNull VideoData response, @Nullable String message) {
                startPlayVideo(response.getVideo());
            }

            @Override
            public void onFailure(@NonNull ErrorType type, @Nullable PerkResponse<VideoData> response) {
                try {
                    // A null response yields an empty message, and any failure inside the toast
                    // call is ignored.
                    PerkUtils.showErrorMessageToast(type, response != null ? response.getMessage() : "");
                } catch (Exception e) {
                }
            }
        });
    }

    private void startPlayVideo(VideoData.Video videoData) {
        Intent watchVideoIntent = new Intent(getActivity(), AdVideoActivity.class);
        // If a getter throws, for example when there are no resolutions, the extras added so far
        // are kept and the activity still starts without the rest.
        try {
            watchVideoIntent.putExtra("video_url", videoData.getResolutions().getTablet());
            watchVideoIntent.putExtra("spread", videoData.getSpread());
            watchVideoIntent.putExtra("nielsen", videoData.getNielsen());
            watchVideoIntent.putExtra("mVideoID", videoData.getId());
        } catch (Exception e) {
        }
        // Because it is called on the fragment, the result for request code 9 is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(watchVideoIntent, 9);
    }

}
