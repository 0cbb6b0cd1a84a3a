/*
 * Lists the videos of one playlist page by page and opens VideoDetailsActivity when a row is
 * tapped. The playlist id comes from the "video_id" extra. callAPIForGetPlaylist requests limit
 * videos starting at the current size of mVideos and appends the results, and the scroll listener
 * calls it again whenever the list's last row comes into view. A tap hands the whole list and the
 * position to VideoDetailsActivity through its static fields, and a finish broadcast closes this
 * screen.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.adapters.VideosAdapter;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PlaylistData;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.ArrayList;
import java.util.List;

public class VideosActivity extends AppCompatActivity {

    private FinishReceiver finishReceiver;

    ListView videos_list_view;
    /**
     * Page size, sent as the request's limit.
     */
    int limit = 15;
    /**
     * Grows across pages and is shared by reference with the adapter and with
     * VideoDetailsActivity.
     */
    ArrayList<PlaylistData.Video> mVideos = new ArrayList<>();
    /**
     * Row count that last triggered a fetch; it starts at 0.
     */
    private int preLast;
    String mVideoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_videos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        PerkUtils.setTitleToolbar(VideosActivity.this, "Playlist", true);

        videos_list_view = (ListView)findViewById(R.id.videos_list_view);


        registerFinishReceiver();

        try{
            // Without the extra, mVideoID is null and is passed to the request unchanged.
            mVideoID = getIntent().getStringExtra("video_id");

            callAPIForGetPlaylist();

        }catch (Exception ex){}

        videos_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores positions beyond the loaded videos.
                if(position < mVideos.size()) {

                    VideoDetailsActivity.mCurrentIndex = position;
                    // Hands over the same list object, so pages appended here later also appear in
                    // VideoDetailsActivity.
                    VideoDetailsActivity.mVideos = mVideos;
                    Intent intent = new Intent(VideosActivity.this, VideoDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });

        videos_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(view.getId() == R.id.videos_list_view ){
                    // Example: first visible 7 plus 8 visible gives 15, equal to a total of 15;
                    // because preLast is not 15, it becomes 15 and a fetch with offset 15 follows.
                    // With an empty list, 0 + 0 equals 0 but preLast is already 0, so no extra
                    // fetch happens.
                    final int lastItem = firstVisibleItem + visibleItemCount;
                    if(lastItem == totalItemCount){
                        if(preLast!=lastItem){ //to avoid multiple calls for last item
                            Log.d("Last", "Last");
                            preLast = lastItem;
                            callAPIForGetPlaylist();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the loader and requests limit videos with the offset set to mVideos.size(), both
     * passed as strings. On success the returned videos are appended, and a null video list adds
     * nothing. The loader is hidden on both success and failure.
     */
    private void callAPIForGetPlaylist() {
        PerkUtils.startLoading(VideosActivity.this, true);
        PerkAPIController.INSTANCE.getPlaylistVideos(getApplicationContext(), mVideoID, limit + "", mVideos.size() + "", new OnRequestFinishedListener<PlaylistData>() {
            @Override
            public void onSuccess(@NonNull PlaylistData data, @Nullable String warningMessage) {
                if (data.getVideos()!=null) {
                    List<PlaylistData.Video> videos = data.getVideos();
                    for (int i = 0; i < videos.size(); i++) {
                        mVideos.add(videos.get(i));
                    }
                }
                PerkUtils.hideLoading();
                if(mVideos.size()>0) {
                    // The adapter is set with the first videos and told of each later page, so
                    // the list keeps its scroll position; it is not set while the list is empty.
                    if (videos_list_view.getAdapter() == null) {
                        videos_list_view.setAdapter(new VideosAdapter(VideosActivity.this, mVideos));
                    } else {
                        ((VideosAdapter) videos_list_view.getAdapter()).notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ErrorType error, @Nullable PerkResponse<PlaylistData> response) {
                // On failure the list stays as it was; only the loader is hidden.
                PerkUtils.hideLoading();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void registerFinishReceiver() {
        try {
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
        }
    }

    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Closes this screen when a broadcast with the finish action arrives, matching the receiver in
     * VideoDetailsActivity.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }


}
