/*
 * Plain holder of public widget fields: image, badge, five text views for name, description,
 * subtitle, point and cash values, and a progress bar.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RedeemViewHolder {
    public ImageView image;
    public ImageView badgeImage;
    public TextView rewardName;
    public TextView desc;
    public TextView subtitle;
    public TextView pointValue;
    public TextView cashValue;
    public ProgressBar progressBar;
}
