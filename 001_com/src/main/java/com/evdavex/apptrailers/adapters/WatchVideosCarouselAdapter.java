/*
 * Builds the pages of a ViewPager from a mixed list in which each entry is either an ad
 * (FlurryData) or a PlaylistData.Video. Every page is inflated fresh in instantiateItem, added to
 * the container and returned as its own key, which isViewFromObject compares by identity and
 * destroyItem removes. Ad pages fill headline, source, sponsor label, call-to-action and images,
 * then register the page as the ad's tracking view. Video pages hide the ad-only views and open
 * VideoDetailsActivity on tap, passing the playlist through that activity's static fields.
 */
package com.evdavex.apptrailers.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.apptrailers.VideoDetailsActivity;
import com.evdavex.apptrailers.api.FlurryData;
import com.evdavex.apptrailers.api.PlaylistData;
import com.evdavex.apptrailers.databinding.WatchvideoCarouselItemBinding;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the Watch Videos carousel: a video (tapping it opens its details, with the carousel's
 * videos as the playlist) or a native ad (its view is handed to the ad for impressions and taps).
 */
public class WatchVideosCarouselAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Entries must be FlurryData or PlaylistData.Video; anything else fails the cast in
     * instantiateItem.
     */
    private final ArrayList<Object> mItems;

    public WatchVideosCarouselAdapter(Context context, ArrayList<Object> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself, so the key and the view are the
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WatchvideoCarouselItemBinding binding = WatchvideoCarouselItemBinding.inflate(LayoutInflater.from(mContext), container, false);
        Object item = mItems.get(position);
        if (item instanceof FlurryData) {
            FlurryData ad = (FlurryData) item;
            binding.itemTitle.setText(ad.getHeadline());
            binding.itemTitle2.setText(ad.getSource());
            binding.itemSubtitle.setText(ad.getSponsoredByLabel());
            binding.btnPoint.setText(ad.getCallToAction());
            load(ad.getSecOrigImg(), binding);
            if (ad.getSecHqBrandingLogo() != null && ad.getSecHqBrandingLogo().length() > 0) {
                Picasso.with(mContext).load(ad.getSecHqBrandingLogo()).into(binding.imgSponsored);
            }
            if (ad.getAdNative() != null) {
                ad.getAdNative().setTrackingView(binding.getRoot());
            }
        } else {
            // Final so the click listener below can capture it.
            final PlaylistData.Video video = (PlaylistData.Video) item;
            binding.itemTitle.setText(video.getTitle());
            binding.itemTitle2.setVisibility(View.GONE);
            binding.itemSubtitle.setText(video.getDescription());
            binding.btnPoint.setText("Watch");
            binding.imgSponsored.setVisibility(View.GONE);
            load(video.getThumbnails() != null ? video.getThumbnails().getTablet() : null, binding);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist is rebuilt from mItems at tap time with ads left out, so the
                    // index counts videos only. With items [video A, ad, video B], tapping B gives
                    // videos [A, B] and index 1.
                    List<PlaylistData.Video> videos = new ArrayList<>();
                    for (Object o : mItems) {
                        if (o instanceof PlaylistData.Video) {
                            videos.add((PlaylistData.Video) o);
                        }
                    }
                    // The list and index travel through static fields rather than the intent, so
                    // they have to be assigned before startActivity is called.
                    VideoDetailsActivity.mVideos = videos;
                    VideoDetailsActivity.mCurrentIndex = videos.indexOf(video);
                    Intent intent = new Intent(mContext, VideoDetailsActivity.class);
                    // Needed because mContext is a plain Context, and starting an activity from a
                    // non-activity context requires the new-task flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            };
            // The page and its button share one listener, so either tap opens the same video.
            binding.getRoot().setOnClickListener(open);
            binding.btnPoint.setOnClickListener(open);
        }
        container.addView(binding.getRoot());
        return binding.getRoot();
    }

    /**
     * Skips Picasso when the URL is null or empty, leaving the image view as inflated.
     */
    private void load(String url, WatchvideoCarouselItemBinding binding) {
        if (url != null && url.length() > 0) {
            Picasso.with(mContext).load(url).into(binding.imgView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
