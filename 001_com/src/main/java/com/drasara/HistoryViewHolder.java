/*
 * Plain holder of public widget fields: two images, four text views and one progress bar, with no
 * logic.
 */
package com.drasara;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HistoryViewHolder {
    public ImageView icon, ratingBar;
    public TextView itemName, itemPoints, actionDate, itemCustomMessage;
    public ProgressBar progressBar;
}
