/*
 * Abstract binding type for the settings row layout, exposing that row's title TextView and static
 * factories to inflate or bind the layout. The title is assigned once in the constructor from what
 * the subclass maps. The overloads without a component use DataBindingUtil's default. Each path
 * calls DataBindingUtil.inflate or ViewDataBinding.bind with R.layout.settings_item, which chooses
 * the implementation.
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
import android.widget.TextView;

import com.evdavex.apptrailers.R;

/**
 * Binding base for R.layout.settings_item: the row's title.
 */
public abstract class SettingsItemBinding extends ViewDataBinding {
    /**
     * Final and set only through the constructor, so it always refers to the title view found when
     * the layout was mapped.
     */
    @NonNull
    public final TextView settingsItemTitle;

    protected SettingsItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView settingsItemTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        // The title view arrives from the subclass, which takes it from slot 1 of the mapped
        // bindings.
        this.settingsItemTitle = settingsItemTitle;
    }
    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default binding component and forwards to the full inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<SettingsItemBinding>inflate(inflater, R.layout.settings_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller places the returned root.
        return DataBindingUtil.<SettingsItemBinding>inflate(inflater, R.layout.settings_item, null, false, bindingComponent);
    }
    public static SettingsItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static SettingsItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast is valid only when the view came from settings_item.
        return (SettingsItemBinding)bind(bindingComponent, view, R.layout.settings_item);
    }
}
