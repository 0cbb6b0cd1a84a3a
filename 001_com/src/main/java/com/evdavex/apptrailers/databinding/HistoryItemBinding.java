/*
 * Abstract binding type for the history row layout, with static factories that either inflate that
 * layout or wrap a view already inflated from it. The overloads that take no DataBindingComponent
 * pass DataBindingUtil's default component. Every factory path ends in DataBindingUtil.inflate or
 * ViewDataBinding.bind with R.layout.history_item, and that call picks the concrete subclass.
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
 * Binding base for R.layout.history_item. The layout binds no views yet.
 */
public abstract class HistoryItemBinding extends ViewDataBinding {
    protected HistoryItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<HistoryItemBinding>inflate(inflater, R.layout.history_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the inflated view is not attached and takes no layout parameters
        // from a container.
        return DataBindingUtil.<HistoryItemBinding>inflate(inflater, R.layout.history_item, null, false, bindingComponent);
    }
    public static HistoryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static HistoryItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only when the view was inflated from history_item.
        return (HistoryItemBinding)bind(bindingComponent, view, R.layout.history_item);
    }
}
