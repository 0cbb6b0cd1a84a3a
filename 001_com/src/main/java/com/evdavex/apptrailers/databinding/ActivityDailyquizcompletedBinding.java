/*
 * Gives the daily-quiz-completed screen typed entry points. Each inflate overload ends in
 * DataBindingUtil.inflate with R.layout.activity_dailyquizcompleted, and each bind overload wraps
 * a view that is already inflated. The overloads without a DataBindingComponent use
 * DataBindingUtil.getDefaultComponent().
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
 * Binding base for R.layout.activity_dailyquizcompleted. The layout binds no views yet.
 */
public abstract class ActivityDailyquizcompletedBinding extends ViewDataBinding {
    /**
     * Subclasses pass the number of observable local fields they track;
     * ActivityDailyquizcompletedBindingImpl passes 0.
     */
    protected ActivityDailyquizcompletedBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ActivityDailyquizcompletedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component and forwards the parent and attach flag unchanged to the
        // four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDailyquizcompletedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false, the parent only supplies layout params and the new view is not
        // added to it. With true, the view is added to the parent.
        return DataBindingUtil.<ActivityDailyquizcompletedBinding>inflate(inflater, R.layout.activity_dailyquizcompleted, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityDailyquizcompletedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDailyquizcompletedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // No parent is passed, so the root's layout params are not resolved against a container
        // and the caller must add the view to a parent itself.
        return DataBindingUtil.<ActivityDailyquizcompletedBinding>inflate(inflater, R.layout.activity_dailyquizcompleted, null, false, bindingComponent);
    }
    public static ActivityDailyquizcompletedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityDailyquizcompletedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds because the lookup is keyed by R.layout.activity_dailyquizcompleted, so
        // the view must come from that layout.
        return (ActivityDailyquizcompletedBinding)bind(bindingComponent, view, R.layout.activity_dailyquizcompleted);
    }
}
