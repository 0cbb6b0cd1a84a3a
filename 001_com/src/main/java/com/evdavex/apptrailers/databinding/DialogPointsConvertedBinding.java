/*
 * Provides typed inflate and bind helpers for R.layout.dialog_points_converted. Two inflate
 * overloads take a parent and attach flag and two do not. In each pair, the version without a
 * DataBindingComponent forwards DataBindingUtil.getDefaultComponent(). The bind pair works the
 * same way on an existing view. All paths pass this layout id to DataBindingUtil.inflate or
 * ViewDataBinding.bind and cast what comes back to this type.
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
 * Binding base for R.layout.dialog_points_converted. The layout binds no views yet.
 */
public abstract class DialogPointsConvertedBinding extends ViewDataBinding {
    /**
     * Forwards the subclass's local field count. No view fields are declared at this level.
     */
    protected DialogPointsConvertedBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static DialogPointsConvertedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPointsConvertedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is false, root only supplies layout parameters and the inflated view
        // is returned unattached.
        return DataBindingUtil.<DialogPointsConvertedBinding>inflate(inflater, R.layout.dialog_points_converted, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogPointsConvertedBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPointsConvertedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and false attach flag, the caller is responsible for attaching
        // getRoot(), for example to a dialog.
        return DataBindingUtil.<DialogPointsConvertedBinding>inflate(inflater, R.layout.dialog_points_converted, null, false, bindingComponent);
    }
    public static DialogPointsConvertedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static DialogPointsConvertedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout id lets the runtime create the matching binding for this view. The cast then
        // narrows it to this type.
        return (DialogPointsConvertedBinding)bind(bindingComponent, view, R.layout.dialog_points_converted);
    }
}
