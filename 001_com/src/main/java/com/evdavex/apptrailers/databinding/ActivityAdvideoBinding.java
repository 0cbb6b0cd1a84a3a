/*
 * Abstract data-binding class for the activity_advideo layout that exposes its progress bar and
 * video view as public fields. The static inflate overloads build the view tree from that layout,
 * and bind wraps a view that is already inflated. Overloads without a DataBindingComponent fall
 * through to the default component, and ActivityAdvideoBindingImpl fills the fields from the
 * mapped views.
 */
package com.evdavex.apptrailers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evdavex.apptrailers.R;

public abstract class ActivityAdvideoBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar progressBarVideo;
    @NonNull
    public final VideoView videoView;
    protected ActivityAdvideoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ProgressBar progressBarVideo, VideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBarVideo = progressBarVideo;
        this.videoView = videoView;
    }
    @NonNull
    public static ActivityAdvideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component, so this overload and the four-argument one inflate
        // the same layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAdvideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityAdvideoBinding>inflate(inflater, R.layout.activity_advideo, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAdvideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAdvideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy.
        return DataBindingUtil.<ActivityAdvideoBinding>inflate(inflater, R.layout.activity_advideo, null, false, bindingComponent);
    }
    public static ActivityAdvideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityAdvideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from activity_advideo; the layout id passed here
        // picks the binding to build.
        return (ActivityAdvideoBinding)bind(bindingComponent, view, R.layout.activity_advideo);
    }
}
