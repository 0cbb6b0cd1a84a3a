/*
 * Shows a list of playlist videos, one recycled row per video, filling two text views and loading
 * the tablet thumbnail through Picasso. The list passed in is kept by reference, so the adapter
 * sees later changes to it once the list view is told to refresh.
 */
package com.evdavex.apptrailers.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.api.PlaylistData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The videos of one playlist (layout videos_item): thumbnail, title and description.
 */
public class VideosAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final ArrayList<PlaylistData.Video> mVideos;

    public VideosAdapter(Activity activity, ArrayList<PlaylistData.Video> videos) {
        mActivity = activity;
        mVideos = videos;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; otherwise the offered view
            // is reused and its fields are overwritten.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.videos_item, parent, false);
        }
        PlaylistData.Video video = mVideos.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.item_subtitle)).setText(video.getDescription());
        ImageView image = (ImageView) convertView.findViewById(R.id.imgView);
        // The URL is null when the video has no thumbnails object, so that case and an empty URL
        // both skip the image load.
        String thumbnail = video.getThumbnails() != null ? video.getThumbnails().getTablet() : null;
        if (thumbnail != null && thumbnail.length() > 0) {
            Picasso.with(mActivity).load(thumbnail).into(image);
        }
        return convertView;
    }
}
