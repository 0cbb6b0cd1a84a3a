/*
 * Maps the inflated main layout onto its binding and keeps the app bar binding in step with it.
 * The constructor lets mapBindings fill a two-slot array, passes slot 1 up as the app bar binding,
 * tags the root and marks itself dirty. One dirty bit, guarded by this object's lock, carries the
 * pending state: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reads
 * it. invalidateAll and executeBindings forward to the included binding, and hasPendingBindings
 * also asks it, so both are refreshed in the same pass.
 */
package com.evdavex.apptrailers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.apptrailers.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root (slot 0) holds the included app bar, whose binding takes slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
            new String[] {"app_bar_main"},
            new int[] {1},
            new int[] {R.layout.app_bar_main});
        // No views are looked up by id, so mapBindings gets no id table.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 sizes the array mapBindings fills: slot 0 for the root layout and slot 1 for
        // the app bar binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppBarMainBinding) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker tag mapBindings read. setRootTag then attaches this binding to the
        // root so later bind calls find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer has already run after super, so this replaces the all-ones start
        // value with 0x1 and asks for a first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside this object's lock, so the child's own locking never nests inside it.
        appBarMain.invalidateAll();
        // Schedules executeBindings instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clear bit here is not enough. If the own flags are 0 but the app bar is still dirty,
        // the result is true.
        if (appBarMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base was given 0 local fields, so no field is observed and nothing here ever asks
        // for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The bit is read and reset together under the lock, so an invalidateAll that races
            // with this call leaves its bit set for the next pass.
            mDirtyFlags = 0;
        }
        // Runs the app bar's pending bindings in the same pass as this one.
        executeBindingsOn(appBarMain);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
