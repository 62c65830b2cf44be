/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.solrivex.light;

public class DataBindingInfo
{
}
