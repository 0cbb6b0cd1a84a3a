/*
 * Lists a channel's playlists, one recycled row each, with name, description and the tablet
 * thumbnail loaded by Picasso. A null playlist list shows as empty, and each row keeps its view
 * binding in the view's tag so recycling skips both inflation and view lookup.
 */
package com.evdavex.apptrailers.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdavex.apptrailers.api.ChannelData;
import com.evdavex.apptrailers.databinding.WatchvideoMenuItemBinding;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The channel's playlists on the Watch Videos screen: one row per playlist with its image, name
 * and description.
 */
public class WatchVideosMenuAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<ChannelData.Playlist> mPlaylists;

    public WatchVideosMenuAdapter(Activity activity, List<ChannelData.Playlist> playlists) {
        mActivity = activity;
        mPlaylists = playlists;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list view never calls getItem or getView and
        // neither needs its own null check.
        return mPlaylists == null ? 0 : mPlaylists.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatchvideoMenuItemBinding binding;
        if (convertView == null) {
            binding = WatchvideoMenuItemBinding.inflate(mActivity.getLayoutInflater(), parent, false);
            convertView = binding.getRoot();
            // The binding is stored on the view so that a recycled row can get it back from the
            // tag below.
            convertView.setTag(binding);
        } else {
            binding = (WatchvideoMenuItemBinding) convertView.getTag();
        }
        ChannelData.Playlist playlist = mPlaylists.get(position);
        binding.itemTitle.setText(playlist.getName());
        binding.itemSubtitle.setText(playlist.getDescription());
        // A playlist without a thumbnails object, or with an empty URL, gets no image load.
        String image = playlist.getThumbnails() != null ? playlist.getThumbnails().getTablet() : null;
        if (image != null && image.length() > 0) {
            Picasso.with(mActivity).load(image).into(binding.imgView);
        }
        return convertView;
    }
}
