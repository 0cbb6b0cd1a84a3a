/*
 * Gives the history screen typed ways to inflate R.layout.activity_history or wrap a view already
 * inflated from it. Every overload ends in DataBindingUtil, and those without a
 * DataBindingComponent supply DataBindingUtil.getDefaultComponent().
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
 * Binding base for R.layout.activity_history. The layout binds no views yet.
 */
public abstract class ActivityHistoryBinding extends ViewDataBinding {
    /**
     * ActivityHistoryBindingImpl passes 0 here because it observes no fields.
     */
    protected ActivityHistoryBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and forwards the parent and attach flag unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false the parent only provides layout params; with true the new view
        // is added to it.
        return DataBindingUtil.<ActivityHistoryBinding>inflate(inflater, R.layout.activity_history, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // No parent is used, so the returned root is detached and the caller must add it to a
        // container.
        return DataBindingUtil.<ActivityHistoryBinding>inflate(inflater, R.layout.activity_history, null, false, bindingComponent);
    }
    public static ActivityHistoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHistoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast is valid because the lookup is keyed by R.layout.activity_history, so the view
        // must have been inflated from that layout.
        return (ActivityHistoryBinding)bind(bindingComponent, view, R.layout.activity_history);
    }
}
