/*
 * Holds references to the four views of the watchvideo_menu_item layout: one image, two text views
 * and the root RelativeLayout. It offers inflate and bind factories for this layout. Overloads
 * without a DataBindingComponent use DataBindingUtil's default component. The inflate forms
 * without a parent return a detached root, and bind attaches to a view that is already inflated.
 * The subclass supplies the views through the protected constructor.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.R;

public abstract class WatchvideoMenuItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imgView;
    @NonNull
    public final TextView itemSubtitle;
    @NonNull
    public final TextView itemTitle;
    @NonNull
    public final RelativeLayout watchvideoMenuItem;

    /**
     * The views are handed in already resolved; each final field is assigned once and is never
     * changed afterwards.
     */
    protected WatchvideoMenuItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView imgView, TextView itemSubtitle, TextView itemTitle, RelativeLayout watchvideoMenuItem) {
        super(bindingComponent, root, localFieldCount);
        this.imgView = imgView;
        this.itemSubtitle = itemSubtitle;
        this.itemTitle = itemTitle;
        this.watchvideoMenuItem = watchvideoMenuItem;
    }

    @NonNull
    public static WatchvideoMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WatchvideoMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (WatchvideoMenuItemBinding) DataBindingUtil.inflate(inflater, R.layout.watchvideo_menu_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static WatchvideoMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WatchvideoMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The cast depends on DataBindingUtil returning this layout's binding for
        // R.layout.watchvideo_menu_item.
        return (WatchvideoMenuItemBinding) DataBindingUtil.inflate(inflater, R.layout.watchvideo_menu_item, null, false, bindingComponent);
    }

    public static WatchvideoMenuItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static WatchvideoMenuItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must be the root of a watchvideo_menu_item inflation, because the layout id
        // passed here selects the binding.
        return (WatchvideoMenuItemBinding) bind(bindingComponent, view, R.layout.watchvideo_menu_item);
    }
}
