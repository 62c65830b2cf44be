package com.solrivex.light.base;

/**
 * Base of the repositories a BaseViewModel may create; no screen has one yet.
 */
public class BaseModel {
}
