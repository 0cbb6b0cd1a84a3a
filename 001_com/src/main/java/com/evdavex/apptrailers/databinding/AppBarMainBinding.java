/*
 * Declares the typed binding for R.layout.app_bar_main, which exposes one view, toolbar, as a
 * public final field set by the subclass constructor. Inflate and bind overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to the overload that takes one. Those
 * overloads call DataBindingUtil.inflate or ViewDataBinding.bind with this layout id and cast the
 * result to this type.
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
import android.support.v7.widget.Toolbar;

import com.evdavex.apptrailers.R;

/**
 * Binding base for R.layout.app_bar_main. It holds the toolbar.
 */
public abstract class AppBarMainBinding extends ViewDataBinding {
    /**
     * Non-null and final, assigned from the view that the subclass pulls out of mapBindings. It
     * can be read as soon as inflate or bind returns.
     */
    @NonNull
    public final Toolbar toolbar;
    protected AppBarMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        Toolbar toolbar) {
        // The base constructor runs before the toolbar is stored. The count passes through
        // unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }
    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards the default component to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false the view stays detached, and root only provides layout
        // parameters.
        return DataBindingUtil.<AppBarMainBinding>inflate(inflater, R.layout.app_bar_main, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the caller adds getRoot() to a hierarchy itself.
        return DataBindingUtil.<AppBarMainBinding>inflate(inflater, R.layout.app_bar_main, null, false, bindingComponent);
    }
    public static AppBarMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AppBarMainBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout id tells the runtime which binding to build for this view. The cast then
        // exposes the toolbar field.
        return (AppBarMainBinding)bind(bindingComponent, view, R.layout.app_bar_main);
    }
}
