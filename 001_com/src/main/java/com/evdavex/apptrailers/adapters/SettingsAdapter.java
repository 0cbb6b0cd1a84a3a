/*
 * Supplies a fixed list of six text rows to a list view, with the second row built once from the
 * installed package's version name. Rows are addressed by position, so getItem, getItemId and
 * getView all index the same array, and the row order is what any tap handler must match.
 */
package com.evdavex.apptrailers.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdavex.apptrailers.databinding.SettingsItemBinding;

/**
 * The Settings rows in the order SettingsActivity.launchScreen reads them: profile, the app's
 * version (no action), terms, privacy, feedback, rate us.
 */
public class SettingsAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final String[] mRows;

    public SettingsAdapter(Activity activity) {
        mActivity = activity;
        // Starts empty so that if the package lookup throws, the row reads "Version " with nothing
        // after it rather than failing construction.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        mRows = new String[] {"My Profile", "Version " + version, "Terms of Use", "Privacy Policy",
                "Send Feedback", "Rate Us"};
    }

    @Override
    public int getCount() {
        return mRows.length;
    }

    @Override
    public Object getItem(int position) {
        return mRows[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItemBinding binding;
        if (convertView == null) {
            binding = SettingsItemBinding.inflate(mActivity.getLayoutInflater(), parent, false);
        } else {
            // A recycled row is rebound rather than re-inflated; only the title text changes per
            // position.
            binding = SettingsItemBinding.bind(convertView);
        }
        binding.settingsItemTitle.setText(mRows[position]);
        return binding.getRoot();
    }
}
