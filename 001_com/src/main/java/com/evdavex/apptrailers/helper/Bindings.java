/*
 * Data binding adapter that sets a TextView's typeface by name from the shared font cache.
 */
package com.evdavex.apptrailers.helper;

import android.databinding.BindingAdapter;
import android.widget.TextView;

public class Bindings {

    @BindingAdapter("bind:font")
    public static void setFont(TextView view, String fontName) {
        view.setTypeface(FontCache.getInstance().get(fontName));
    }

}
