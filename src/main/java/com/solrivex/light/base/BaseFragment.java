/*
 * Fragment counterpart of BaseActivity that inflates its bound layout once and returns the same
 * root view whenever the view is recreated. On first creation it creates the view model from the
 * first generic argument, then calls setListener, then processLogic with the saved state. Later
 * calls only detach the cached view from its old parent. A top_layout child is pushed below the
 * status bar once.
 */
package com.solrivex.light.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProviders;

import com.solrivex.light.MyApplication;
import com.solrivex.light.R;
import com.solrivex.light.utils.UIUtils;
import com.solrivex.light.view.dialogs.CustomProgress;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseFragment<VM extends BaseViewModel, VDB extends ViewDataBinding> extends RxFragment
        implements View.OnClickListener {
    protected abstract int getContentViewId();

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * Cached for the fragment's lifetime; binding, listeners and processLogic are set up only
     * while it is null.
     */
    protected View mContentView;
    protected VDB binding;
    protected Context context;
    protected MyApplication myApplication;
    protected VM mViewModel;
    private CustomProgress dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=MyApplication.getContext();
        // getActivity() must be non-null here, which holds while the fragment is attached.
        myApplication= (MyApplication) getActivity().getApplication();

        if (null == mContentView) {
            // Inflated with no parent and with attach set to false, so the fragment manager adds
            // the root to the container itself.
            binding = DataBindingUtil.inflate(inflater, getContentViewId(), null, false);
            mContentView = binding.getRoot();

            binding.setLifecycleOwner(this);
            createViewModel();

            // Unlike BaseActivity, listeners are set before processLogic runs.
            setListener();
            processLogic(savedInstanceState);
        } else {
            // A view still inside the previous container must be removed, because Android throws
            // when a view that already has a parent is added again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (null != parent) {
                parent.removeView(mContentView);
            }
        }
        // This runs on every call, but the -123 tag in setTitle stops the margin from growing on a
        // reused view.
        RelativeLayout layout=mContentView.findViewById(R.id.top_layout);
        if(layout!=null){
            setTitle(layout);
        }
        return mContentView;
    }
    /**
     * Overrides Fragment.getContext to return MyApplication's context instead of the host
     * activity.
     */
    @Override
    public Context getContext(){
        return MyApplication.getContext();
    }

    /**
     * Only sets the title, and the type argument has no effect; tv_title must exist whenever title
     * is non-empty.
     */
    public void setTopBar(int type,String title){
        ImageView img_back = mContentView.findViewById(R.id.img_back);
        TextView tv_title = mContentView.findViewById(R.id.tv_title);
        ImageView img_menu = mContentView.findViewById(R.id.img_menu);
        if(!TextUtils.isEmpty(title))
            tv_title.setText(title);
    }
    private void setTitle(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Object tag = view.getTag(-123);
        if (tag != null && (Boolean) tag) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin + UIUtils.getStatusBarHeight(), params.rightMargin, params.bottomMargin);
        view.setTag(-123, true);
    }
    public void createViewModel() {
        if (mViewModel == null) {
            // Same rule as BaseActivity: the first type argument of the direct superclass, with
            // BaseViewModel as the fallback.
            Type type = getClass().getGenericSuperclass();
            Class modelClass;
            if (type instanceof ParameterizedType) {
                modelClass = (Class) (((ParameterizedType) type).getActualTypeArguments()[0]);
            } else {
                modelClass = BaseViewModel.class;
            }
            // Scoped to this fragment rather than its activity, so sibling fragments get separate
            // instances.
            mViewModel = (VM) ViewModelProviders.of(this).get(modelClass);
            mViewModel.setObjectLifecycleTransformer(bindToLifecycle());

        }
    }
    /**
     * Trimmed text of any TextView; any other view, or null, gives an empty string.
     */
    public String getStringByUI(View v){
        if (v instanceof EditText)
            return ((EditText)v).getText().toString().trim();
        else if (v instanceof TextView)
            return ((TextView)v).getText().toString().trim();
        else {
            return  "";
        }
    }
}
