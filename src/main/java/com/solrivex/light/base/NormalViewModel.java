/*
 * Concrete BaseViewModel that uses the raw type and adds only the required Application
 * constructor.
 */
package com.solrivex.light.base;

import android.app.Application;

public class NormalViewModel extends BaseViewModel {

    public NormalViewModel(Application application) {
        super(application);
    }
}
