/*
 * Declares the typed binding for R.layout.fragment_homecarousel, whose one exposed view,
 * imgCarousel, is an ImageView stored as a public final field by the subclass constructor. Callers
 * obtain an instance through the inflate overloads, which create the layout, or the bind
 * overloads, which wrap a view already inflated from it. Overloads without a DataBindingComponent
 * substitute DataBindingUtil.getDefaultComponent(), and every path calls DataBindingUtil.inflate
 * or ViewDataBinding.bind with this layout id before casting to this type.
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

import com.evdavex.apptrailers.R;

/**
 * Binding base for R.layout.fragment_homecarousel. It holds the carousel page image.
 */
public abstract class FragmentHomecarouselBinding extends ViewDataBinding {
    /**
     * Final and non-null. It is set once from the ImageView the subclass collects, so it can be
     * read right after inflate or bind returns.
     */
    @NonNull
    public final ImageView imgCarousel;
    protected FragmentHomecarouselBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ImageView imgCarousel) {
        // The base class is initialized first, then the image view is stored. The local field
        // count passes through unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.imgCarousel = imgCarousel;
    }
    @NonNull
    public static FragmentHomecarouselBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, with the default component filled in.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentHomecarouselBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false, the view stays detached and root only lends layout parameters.
        // That is the usual choice when a fragment returns getRoot() from its view creation.
        return DataBindingUtil.<FragmentHomecarouselBinding>inflate(inflater, R.layout.fragment_homecarousel, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentHomecarouselBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentHomecarouselBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // A null parent and false attach flag return a detached view with no parent layout
        // parameters.
        return DataBindingUtil.<FragmentHomecarouselBinding>inflate(inflater, R.layout.fragment_homecarousel, null, false, bindingComponent);
    }
    public static FragmentHomecarouselBinding bind(@NonNull View view) {
        // Uses the default component for binding an existing view.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentHomecarouselBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout id tells the runtime which binding to build for this view. The cast then
        // exposes imgCarousel.
        return (FragmentHomecarouselBinding)bind(bindingComponent, view, R.layout.fragment_homecarousel);
    }
}
