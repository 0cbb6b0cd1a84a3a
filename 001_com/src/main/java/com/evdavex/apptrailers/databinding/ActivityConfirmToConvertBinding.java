/*
 * Abstract data-binding class for the activity_confirm_to_convert layout that exposes an OK
 * button, an image view and three text views: the title and two points values. The static inflate
 * overloads build the view tree from that layout, optionally under a parent. The bind overloads
 * wrap a view that is already inflated, and overloads without a DataBindingComponent pass the
 * default component.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavex.apptrailers.R;

public abstract class ActivityConfirmToConvertBinding extends ViewDataBinding {
    @NonNull
    public final Button btnOk;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView textViewAppTrailersPoints;
    @NonNull
    public final TextView textViewPerkPoints;
    @NonNull
    public final TextView textViewTitle;
    /**
     * The views arrive in the order a subclass passes them and are stored unchanged in the public
     * final fields.
     */
    protected ActivityConfirmToConvertBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        Button btnOk, ImageView imageView, TextView textViewAppTrailersPoints, TextView textViewPerkPoints,
        TextView textViewTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.imageView = imageView;
        this.textViewAppTrailersPoints = textViewAppTrailersPoints;
        this.textViewPerkPoints = textViewPerkPoints;
        this.textViewTitle = textViewTitle;
    }
    @NonNull
    public static ActivityConfirmToConvertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component, so every inflate path ends in
        // DataBindingUtil.inflate with R.layout.activity_confirm_to_convert.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityConfirmToConvertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityConfirmToConvertBinding>inflate(inflater, R.layout.activity_confirm_to_convert, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityConfirmToConvertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityConfirmToConvertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, so the returned root has no parent
        // and the caller must add it.
        return DataBindingUtil.<ActivityConfirmToConvertBinding>inflate(inflater, R.layout.activity_confirm_to_convert, null, false, bindingComponent);
    }
    public static ActivityConfirmToConvertBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityConfirmToConvertBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view is the root of an activity_confirm_to_convert layout.
        return (ActivityConfirmToConvertBinding)bind(bindingComponent, view, R.layout.activity_confirm_to_convert);
    }
}
