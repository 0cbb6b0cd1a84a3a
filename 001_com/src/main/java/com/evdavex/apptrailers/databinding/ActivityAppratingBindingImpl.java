/*
 * Concrete binding for activity_apprating that maps seven views and, on a binding pass, sets a
 * named font on six text views through Bindings.setFont. A dirty-flag word guarded by the instance
 * lock records whether that font pass is still due.
 */
package com.evdavex.apptrailers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.helper.Bindings;

public class ActivityAppratingBindingImpl extends ActivityAppratingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There is no id map: all seven views are found by slot in mapBindings. The root is slot
        // 0, three unnamed text views take slots 1 to 3, and btnNeedWork, btnGreat and btnClose
        // take slots 4 to 6.
        sViewsWithIds = null;
    }
    // views
    @NonNull
        private final TextView mboundView1;
    @NonNull
        private final TextView mboundView2;
    @NonNull
        private final TextView mboundView3;

    public ActivityAppratingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityAppratingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            );
        // Each mapped view's tag is cleared after lookup, and setRootTag then ties this binding to
        // the root.
        this.bgApprating.setTag(null);
        this.btnClose.setTag(null);
        this.btnGreat.setTag(null);
        this.btnNeedWork.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Sets flag 0 and requests a rebind, so the fonts are applied on the next pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Flag 0 guards the font pass. It runs after construction or invalidateAll, and later
        // passes skip it until one of those sets the flag again.
        if ((dirtyFlags & 0x1L) != 0) {
            // Each alias must match one registered in MyApplication.addFonts, such as
            // StagSansRound-Medium here.
            Bindings.setFont(this.btnClose, "StagSansRound-Medium");
            Bindings.setFont(this.btnGreat, "StagSansRound-Bold");
            Bindings.setFont(this.btnNeedWork, "StagSansRound-Bold");
            Bindings.setFont(this.mboundView1, "StagSansRound-Bold");
            Bindings.setFont(this.mboundView2, "StagSansRound-Medium");
            Bindings.setFont(this.mboundView3, "StagSansRound-SemiBold");
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
