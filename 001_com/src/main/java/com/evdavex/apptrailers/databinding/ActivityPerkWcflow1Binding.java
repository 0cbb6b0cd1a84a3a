/*
 * Declares the typed binding for the activity_perk_wcflow1 layout and the static ways to get one.
 * Each inflate overload funnels into DataBindingUtil.inflate with this layout id. The shorter
 * overloads supply the default component and, when no parent is given, a null root that is not
 * attached. The bind overloads wrap an already inflated view instead. The base keeps no view
 * fields, and a concrete subclass does the mapping through the protected constructor.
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
 * Binding base for R.layout.activity_perk_wcflow1. The layout binds no views yet.
 */
public abstract class ActivityPerkWcflow1Binding extends ViewDataBinding {
    /**
     * The number of observed local fields comes from the subclass. The shown one passes 0.
     */
    protected ActivityPerkWcflow1Binding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ActivityPerkWcflow1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component comes from DataBindingUtil and is null if none was registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPerkWcflow1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityPerkWcflow1Binding>inflate(inflater, R.layout.activity_perk_wcflow1, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityPerkWcflow1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPerkWcflow1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false yields a detached tree, and the root's XML layout
        // params are not applied.
        return DataBindingUtil.<ActivityPerkWcflow1Binding>inflate(inflater, R.layout.activity_perk_wcflow1, null, false, bindingComponent);
    }
    public static ActivityPerkWcflow1Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPerkWcflow1Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Passes the fixed layout id to ViewDataBinding.bind, so view should be the root of an
        // activity_perk_wcflow1 tree.
        return (ActivityPerkWcflow1Binding)bind(bindingComponent, view, R.layout.activity_perk_wcflow1);
    }
}
