/*
 * Plain holder of public widget fields: an avatar image, points and nickname text, and a progress
 * bar.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LeaderViewHolder {
    public ImageView avatar;
    public TextView points, nickName;
    public ProgressBar progressBar;
}
