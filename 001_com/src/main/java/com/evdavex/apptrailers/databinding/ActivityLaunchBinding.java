/*
 * Gives the launch screen typed ways to inflate R.layout.activity_launch or wrap a view already
 * inflated from it. Every overload ends in DataBindingUtil, and the ones without a
 * DataBindingComponent fill in DataBindingUtil.getDefaultComponent().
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

import com.evdavex.apptrailers.R;

/**
 * Binding base for R.layout.activity_launch. The layout binds no views yet.
 */
public abstract class ActivityLaunchBinding extends ViewDataBinding {
    /**
     * ActivityLaunchBindingImpl calls this with 0 local fields, since it observes nothing.
     */
    protected ActivityLaunchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Only adds the default component and forwards the parent and attach flag unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot true the view is added to root; with false, root only supplies layout
        // params.
        return DataBindingUtil.<ActivityLaunchBinding>inflate(inflater, R.layout.activity_launch, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Passes no parent and does not attach, so the caller must add the returned root to a
        // container.
        return DataBindingUtil.<ActivityLaunchBinding>inflate(inflater, R.layout.activity_launch, null, false, bindingComponent);
    }
    public static ActivityLaunchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityLaunchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The lookup is keyed by R.layout.activity_launch, which is why the result can be cast to
        // this type.
        return (ActivityLaunchBinding)bind(bindingComponent, view, R.layout.activity_launch);
    }
}
