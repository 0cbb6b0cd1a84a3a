/*
 * Concrete binding for the menu item. The root and the two text views fill slots 0 to 2 of a
 * four-slot bindings array, and imgView is found by id at slot 3. A single dirty bit drives
 * rebinding: invalidateAll sets it and requests a rebind, and executeBindings reads and clears it
 * under the lock, then sets one font on the title and subtitle.
 */
package com.evdavex.apptrailers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.helper.Bindings;

public class WatchvideoMenuItemBindingImpl extends WatchvideoMenuItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgView, 3);
    }

    private long mDirtyFlags = -1;

    public WatchvideoMenuItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the bindings array size; index 3 is the largest slot the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private WatchvideoMenuItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[3], (TextView) bindings[2], (TextView) bindings[1], (RelativeLayout) bindings[0]);
        this.itemSubtitle.setTag(null);
        this.itemTitle.setTag(null);
        this.watchvideoMenuItem.setTag(null);
        setRootTag(root);
        // Sets bit 1, so the first binding pass applies the fonts.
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
        // No variable is stored: the value is ignored and every id is reported as accepted.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {
            Bindings.setFont(this.itemSubtitle, "StagSansRound-Book");
            Bindings.setFont(this.itemTitle, "StagSansRound-Book");
        }
    }
}
