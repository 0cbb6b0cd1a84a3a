/*
 * Declares the typed binding for the activity_videodetails layout and the static factories that
 * produce it. Each inflate overload ends in DataBindingUtil.inflate with this layout id. The
 * shorter overloads supply the default component and, if no parent is passed, inflate detached
 * under a null root. The bind overloads instead wrap a view that is already inflated. The base
 * holds no view fields, and a concrete subclass does the mapping through the protected
 * constructor.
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
 * Binding base for R.layout.activity_videodetails. The layout binds no views yet.
 */
public abstract class ActivityVideodetailsBinding extends ViewDataBinding {
    /**
     * The number of observed local fields is chosen by the subclass.
     */
    protected ActivityVideodetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ActivityVideodetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Relies on DataBindingUtil's default component, which is null when none was registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityVideodetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityVideodetailsBinding>inflate(inflater, R.layout.activity_videodetails, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityVideodetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityVideodetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false the tree stays detached, and the root's XML
        // layout params are not applied.
        return DataBindingUtil.<ActivityVideodetailsBinding>inflate(inflater, R.layout.activity_videodetails, null, false, bindingComponent);
    }
    public static ActivityVideodetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityVideodetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // ViewDataBinding.bind receives the fixed layout id, so view is expected to be the root of
        // an activity_videodetails tree.
        return (ActivityVideodetailsBinding)bind(bindingComponent, view, R.layout.activity_videodetails);
    }
}
