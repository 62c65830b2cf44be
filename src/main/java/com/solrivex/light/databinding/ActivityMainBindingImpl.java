/*
 * Builds the main screen's binding: mapBindings finds 18 views, the root drawer plus 17 id'd
 * views, the private constructor passes them up by slot, and invalidateAll queues a first rebind.
 * The one variable, the click listener, enters through setVariable or setOnClickListener, which
 * set dirty bit 0x1. executeBindings then copies it onto eight views. mDirtyFlags is read and
 * written only inside synchronized blocks.
 */
package com.solrivex.light.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solrivex.light.BR;
import com.solrivex.light.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Values are slots in the bindings array; slot 0 is reserved for the root DrawerLayout.
        sViewsWithIds.put(R.id.btn1, 1);
        sViewsWithIds.put(R.id.btn2, 2);
        sViewsWithIds.put(R.id.btn3, 3);
        sViewsWithIds.put(R.id.checkbox_switch, 4);
        sViewsWithIds.put(R.id.left, 5);
        sViewsWithIds.put(R.id.left_expandablelistview, 6);
        sViewsWithIds.put(R.id.panelcontent, 7);
        sViewsWithIds.put(R.id.plus, 8);
        sViewsWithIds.put(R.id.radio_group, 9);
        sViewsWithIds.put(R.id.radiobutton1, 10);
        sViewsWithIds.put(R.id.radiobutton2, 11);
        sViewsWithIds.put(R.id.radiobutton3, 12);
        sViewsWithIds.put(R.id.re_about, 13);
        sViewsWithIds.put(R.id.re_title, 14);
        sViewsWithIds.put(R.id.reduce, 15);
        sViewsWithIds.put(R.id.rel_management, 16);
        sViewsWithIds.put(R.id.right, 17);
    }
    // dirty flag 0x1: onClickListener, 0x2: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the root plus the 17 ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (Button) bindings[3]
            , (ImageView) bindings[4]
            , (DrawerLayout) bindings[0]
            , (LinearLayout) bindings[5]
            , (ExpandableListView) bindings[6]
            , (LinearLayout) bindings[7]
            , (Button) bindings[8]
            , (RadioGroup) bindings[9]
            , (RadioButton) bindings[10]
            , (RadioButton) bindings[11]
            , (RadioButton) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (Button) bindings[15]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[17]
            );
        // Clears the root's tag before setRootTag stores this binding on it.
        this.drawerlayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 stands for everything, so the first executeBindings applies the listener even if
            // none was set, passing null to each view.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only BR.onClickListener is accepted; for any other id the method returns false and
        // changes nothing. A value that is not a View.OnClickListener under that id throws
        // ClassCastException.
        if (BR.onClickListener == variableId) {
            setOnClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of the change before the rebind is queued; the views themselves get the
        // listener only when executeBindings runs.
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step, so a change arriving during the
            // rebind sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener onClickListener = mOnClickListener;

        // 0x3 covers the listener bit and the invalidate-all bit. All eight views share one
        // listener, which must tell them apart, for example by view id; the radio buttons, panels
        // and list get none.
        if ((dirtyFlags & 0x3L) != 0) {
            this.btn1.setOnClickListener(onClickListener);
            this.btn2.setOnClickListener(onClickListener);
            this.btn3.setOnClickListener(onClickListener);
            this.checkboxSwitch.setOnClickListener(onClickListener);
            this.plus.setOnClickListener(onClickListener);
            this.reAbout.setOnClickListener(onClickListener);
            this.reTitle.setOnClickListener(onClickListener);
            this.reduce.setOnClickListener(onClickListener);
        }
    }
}
