/*
 * Plain holder of public widget fields: avatar and app icon images, two progress bars and four
 * text views.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CommentPageViewHolder {
    public ImageView avatar;
    public ImageView appIcon;
    public ProgressBar pBar,pBarAppIcon;
    public TextView nickname, comment, likedWhen, appName;
}
