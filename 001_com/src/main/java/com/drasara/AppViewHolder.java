/*
 * Plain holder of public widget fields: an icon, name, description, price, points, status,
 * progress bar and rating image. It has no methods or logic.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AppViewHolder {
    public ImageView appIcon;
    public TextView appName;
    public TextView appDesc;
    public TextView appPrice;
    public TextView appPoints, appPointsIcon;
    public TextView status;
    public ProgressBar appPB;
    public ImageView ratingBar;
}
