// Stand-in for ExoPlayer 2's media source for a plain media file at a URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
