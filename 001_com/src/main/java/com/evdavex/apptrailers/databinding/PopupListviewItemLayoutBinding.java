/*
 * Abstract binding type for the popup list row layout, with static factories that inflate that
 * layout or bind an existing view of it. The shorter overloads fill in DataBindingUtil's default
 * component and delegate to the fuller ones. The fuller ones call DataBindingUtil.inflate or
 * ViewDataBinding.bind with R.layout.popup_listview_item_layout, so the concrete class is chosen
 * from that layout id.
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
 * Binding base for R.layout.popup_listview_item_layout. The layout binds no views yet.
 */
public abstract class PopupListviewItemLayoutBinding extends ViewDataBinding {
    /**
     * The local field count is passed straight to ViewDataBinding, which sizes its observer slots
     * from it.
     */
    protected PopupListviewItemLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static PopupListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root may be null; when it is given and attachToRoot is false it only provides layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PopupListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PopupListviewItemLayoutBinding>inflate(inflater, R.layout.popup_listview_item_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PopupListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PopupListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the view to a
        // container itself.
        return DataBindingUtil.<PopupListviewItemLayoutBinding>inflate(inflater, R.layout.popup_listview_item_layout, null, false, bindingComponent);
    }
    public static PopupListviewItemLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PopupListviewItemLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Succeeds as a cast only for a view inflated from popup_listview_item_layout.
        return (PopupListviewItemLayoutBinding)bind(bindingComponent, view, R.layout.popup_listview_item_layout);
    }
}
