/*
 * Base view model with application scope, typed by a BaseModel. The constructor calls
 * createRepository first, so an override runs before the subclass's own constructor body and field
 * initializers, and before onNetTags exists.
 */
package com.solrivex.light.base;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;

public abstract class BaseViewModel<T extends BaseModel> extends AndroidViewModel {

    private ArrayList<String> onNetTags;

    public BaseViewModel(Application application) {
        super(application);
        createRepository();
        onNetTags = new ArrayList<>();
    }
    public void setObjectLifecycleTransformer(LifecycleTransformer transformer){

    }
    public void createRepository() {

    }
    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
