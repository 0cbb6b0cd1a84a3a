/*
 * Plain holder of public widget fields: avatar, nickname and progress bar, then app image, name,
 * comment, like and comment buttons, a thumb image and a timestamp text.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LiveFeedViewHolder {
    public ImageView avatar;
    public TextView nickName;
    public ProgressBar progressBar;

    public ImageView appImage;
    public TextView  appName, appComment, likeBtn, commentBtn;
    public ImageView thumbImage;

    public TextView likedWhen;

}
