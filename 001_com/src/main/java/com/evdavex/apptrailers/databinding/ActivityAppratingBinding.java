/*
 * Abstract data-binding class for the activity_apprating layout that exposes the background layout
 * and the close, great and need-work text views as fields. The static inflate overloads build the
 * layout, and bind wraps a view that is already inflated. Overloads without a DataBindingComponent
 * use the default component. ActivityAppratingBindingImpl supplies the views and applies fonts to
 * them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.R;

public abstract class ActivityAppratingBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout bgApprating;
    @NonNull
    public final TextView btnClose;
    @NonNull
    public final TextView btnGreat;
    @NonNull
    public final TextView btnNeedWork;
    /**
     * Parameter order matters: the subclass passes views from binding slots 0, 6, 5 and 4 in this
     * order.
     */
    protected ActivityAppratingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout bgApprating, TextView btnClose, TextView btnGreat, TextView btnNeedWork) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bgApprating = bgApprating;
        this.btnClose = btnClose;
        this.btnGreat = btnGreat;
        this.btnNeedWork = btnNeedWork;
    }
    @NonNull
    public static ActivityAppratingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAppratingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // attachToRoot is passed through, so a non-null root with true adds the inflated layout to
        // root at once.
        return DataBindingUtil.<ActivityAppratingBinding>inflate(inflater, R.layout.activity_apprating, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAppratingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAppratingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached and with no parent layout params, so the caller must add the root to a
        // hierarchy.
        return DataBindingUtil.<ActivityAppratingBinding>inflate(inflater, R.layout.activity_apprating, null, false, bindingComponent);
    }
    public static ActivityAppratingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityAppratingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes the view is the root of an activity_apprating layout.
        return (ActivityAppratingBinding)bind(bindingComponent, view, R.layout.activity_apprating);
    }
}
