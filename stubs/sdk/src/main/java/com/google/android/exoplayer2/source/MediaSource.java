// Stand-in for ExoPlayer 2's media source: what the MediaPlayer-based replacement plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
