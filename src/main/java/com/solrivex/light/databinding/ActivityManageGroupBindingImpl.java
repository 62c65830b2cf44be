/*
 * Builds the binding for the group management layout. mapBindings fills a two-slot array, the root
 * and the drag list, the private constructor passes the list up and clears the root's tag before
 * setRootTag, and invalidateAll queues a first rebind. With no variables, that rebind has nothing
 * to apply and only resets the dirty flags.
 */
package com.solrivex.light.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.solrivex.light.R;
import com.solrivex.light.view.ui.view.DragListView;

public class ActivityManageGroupBindingImpl extends ActivityManageGroupBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The list takes slot 1, since slot 0 is kept for the root.
        sViewsWithIds.put(R.id.other_drag_list, 1);
    }
    // dirty flag 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityManageGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root and the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ActivityManageGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DragListView) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // The first rebind only clears the flags, but it still runs once.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is refused with false, because the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing the flags makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}
