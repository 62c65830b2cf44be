/*
 * Exposes the main screen's views (the root drawer, side panels, expandable list, radio buttons
 * and action buttons) as final fields set once in the constructor, plus one bindable click
 * listener. The implementing subclass finds the views and supplies them. setOnClickListener stores
 * the listener and schedules a rebind that attaches it to the action buttons, and
 * getOnClickListener reads back whatever was last set.
 */
package com.solrivex.light.databinding;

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
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Binding of activity_main, written as the data-binding compiler writes it.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final ImageView checkboxSwitch;

  @NonNull
  public final DrawerLayout drawerlayout;

  @NonNull
  public final LinearLayout left;

  @NonNull
  public final ExpandableListView leftExpandablelistview;

  @NonNull
  public final LinearLayout panelcontent;

  @NonNull
  public final Button plus;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radiobutton1;

  @NonNull
  public final RadioButton radiobutton2;

  @NonNull
  public final RadioButton radiobutton3;

  @NonNull
  public final TextView reAbout;

  @NonNull
  public final TextView reTitle;

  @NonNull
  public final Button reduce;

  @NonNull
  public final LinearLayout relManagement;

  @NonNull
  public final LinearLayout right;

  @Bindable
  protected View.OnClickListener mOnClickListener;

  /**
   * Arguments arrive in the order the subclass reads them from its bindings array; drawerlayout is
   * the root view, not an id'd child.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btn1, Button btn2, Button btn3, ImageView checkboxSwitch, DrawerLayout drawerlayout,
      LinearLayout left, ExpandableListView leftExpandablelistview, LinearLayout panelcontent,
      Button plus, RadioGroup radioGroup, RadioButton radiobutton1, RadioButton radiobutton2,
      RadioButton radiobutton3, TextView reAbout, TextView reTitle, Button reduce,
      LinearLayout relManagement, LinearLayout right) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.checkboxSwitch = checkboxSwitch;
    this.drawerlayout = drawerlayout;
    this.left = left;
    this.leftExpandablelistview = leftExpandablelistview;
    this.panelcontent = panelcontent;
    this.plus = plus;
    this.radioGroup = radioGroup;
    this.radiobutton1 = radiobutton1;
    this.radiobutton2 = radiobutton2;
    this.radiobutton3 = radiobutton3;
    this.reAbout = reAbout;
    this.reTitle = reTitle;
    this.reduce = reduce;
    this.relManagement = relManagement;
    this.right = right;
  }

  /**
   * The subclass stores the listener, marks it dirty and requests a rebind, so views get it only
   * after the next executeBindings.
   */
  public abstract void setOnClickListener(@Nullable View.OnClickListener onClickListener);

  /**
   * Returns the stored field without consulting the views; null when nothing has been set.
   */
  @Nullable
  public View.OnClickListener getOnClickListener() {
    return mOnClickListener;
  }
}
