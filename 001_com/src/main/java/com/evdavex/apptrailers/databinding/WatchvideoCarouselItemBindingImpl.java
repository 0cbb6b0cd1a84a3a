/*
 * Concrete binding for the carousel item. It locates the layout's views by index, then applies one
 * fixed font to the button and the three text views. It has no variables and no observed fields,
 * so the single dirty bit in mDirtyFlags is its only state. invalidateAll sets that bit and
 * requests a rebind. executeBindings reads and clears the bit under the lock before it does the
 * font work.
 */
package com.evdavex.apptrailers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.helper.Bindings;

public class WatchvideoCarouselItemBindingImpl extends WatchvideoCarouselItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // imgView and imgSponsored are found by id and placed at slots 5 and 6 of the bindings
        // array; the other views fill slots 0 to 4.
        sViewsWithIds.put(R.id.imgView, 5);
        sViewsWithIds.put(R.id.imgSponsored, 6);
    }

    /**
     * Starts at -1, with all bits set, so a binding is pending from the start until the
     * constructor's invalidateAll narrows it to bit 1.
     */
    private long mDirtyFlags = -1;

    public WatchvideoCarouselItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, covering slots 0 to 6, which matches the highest
        // index the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private WatchvideoCarouselItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[4], (ImageView) bindings[6], (ImageView) bindings[5], (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[0]);
        // Clears the tags used to find these views, so their tag slot is free for other code; the
        // two image views are skipped because they were found by id.
        this.btnPoint.setTag(null);
        this.itemSubtitle.setTag(null);
        this.itemTitle.setTag(null);
        this.itemTitle2.setTag(null);
        this.videoCarouselItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 1 is the only flag ever set, so the fonts are applied once after each invalidateAll,
        // and later rebinds with nothing dirty skip this.
        if ((dirtyFlags & 1) != 0) {
            Bindings.setFont(this.btnPoint, "StagSansRound-Book");
            Bindings.setFont(this.itemSubtitle, "StagSansRound-Book");
            Bindings.setFont(this.itemTitle, "StagSansRound-Book");
            Bindings.setFont(this.itemTitle2, "StagSansRound-Book");
        }
    }
}
