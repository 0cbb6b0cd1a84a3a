/*
 * Holds direct references to the seven views of the watchvideo_carousel_item layout and offers
 * static entry points that return a bound instance. The inflate and bind overloads without a
 * DataBindingComponent fall back to DataBindingUtil's default component. bind wraps a view that
 * has already been inflated from this layout instead of creating a new one. A concrete subclass
 * fills the view fields through the protected constructor and decides what is applied to those
 * views on each rebind.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.R;

public abstract class WatchvideoCarouselItemBinding extends ViewDataBinding {
    @NonNull
    public final Button btnPoint;
    @NonNull
    public final ImageView imgSponsored;
    @NonNull
    public final ImageView imgView;
    @NonNull
    public final TextView itemSubtitle;
    @NonNull
    public final TextView itemTitle;
    @NonNull
    public final TextView itemTitle2;
    @NonNull
    public final RelativeLayout videoCarouselItem;

    /**
     * localFieldCount is the number of observable fields the subclass tracks. The views arrive
     * already resolved, so each final field is set exactly once here.
     */
    protected WatchvideoCarouselItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button btnPoint, ImageView imgSponsored, ImageView imgView, TextView itemSubtitle, TextView itemTitle, TextView itemTitle2, RelativeLayout videoCarouselItem) {
        super(bindingComponent, root, localFieldCount);
        this.btnPoint = btnPoint;
        this.imgSponsored = imgSponsored;
        this.imgView = imgView;
        this.itemSubtitle = itemSubtitle;
        this.itemTitle = itemTitle;
        this.itemTitle2 = itemTitle2;
        this.videoCarouselItem = videoCarouselItem;
    }

    @NonNull
    public static WatchvideoCarouselItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WatchvideoCarouselItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (WatchvideoCarouselItemBinding) DataBindingUtil.inflate(inflater, R.layout.watchvideo_carousel_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static WatchvideoCarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WatchvideoCarouselItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, the root view comes back detached, and the
        // caller must add it to a container itself.
        return (WatchvideoCarouselItemBinding) DataBindingUtil.inflate(inflater, R.layout.watchvideo_carousel_item, null, false, bindingComponent);
    }

    public static WatchvideoCarouselItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static WatchvideoCarouselItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inherited ViewDataBinding.bind is given this layout's id, so the view passed must be
        // the root of a watchvideo_carousel_item inflation.
        return (WatchvideoCarouselItemBinding) bind(bindingComponent, view, R.layout.watchvideo_carousel_item);
    }
}
