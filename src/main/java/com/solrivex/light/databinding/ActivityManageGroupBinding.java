/*
 * Holds the group management screen's draggable list as a final field set once in the constructor;
 * the layout has no variables, so the binding only gives typed access to that view.
 */
package com.solrivex.light.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.solrivex.light.view.ui.view.DragListView;

/**
 * Binding of activity_manage_group, written as the data-binding compiler writes it.
 */
public abstract class ActivityManageGroupBinding extends ViewDataBinding {
  @NonNull
  public final DragListView otherDragList;

  protected ActivityManageGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DragListView otherDragList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.otherDragList = otherDragList;
  }
}
