/*
 * Holds typed references to two views of the about layout, an update row and a dot view, as final
 * fields set once by the constructor; the layout binds no variables.
 */
package com.solrivex.light.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_about, written as the data-binding compiler writes it.
 */
public abstract class ActivityAboutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout relUpdata;

  @NonNull
  public final View tvDian;

  /**
   * The subclass passes the views it found in the inflated layout, and _localFieldCount goes
   * unchanged to the base binding.
   */
  protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout relUpdata, View tvDian) {
    super(_bindingComponent, _root, _localFieldCount);
    this.relUpdata = relUpdata;
    this.tvDian = tvDian;
  }
}
