/*
 * Integer ids for binding variable names; InnerBrLookup in DataBinderMapperImpl maps them back to
 * their names.
 */
package com.solrivex.light;

public class BR {
  public static final int _all = 0;

  public static final int onClickListener = 1;
}
