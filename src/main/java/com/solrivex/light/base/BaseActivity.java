/*
 * Base class for activities that bind a layout, obtain a typed view model and share top bar and
 * dialog helpers. onCreate sets the bound content view from getContentViewId and creates the view
 * model. It then calls processLogic and setListener, sets up the status bar, and pushes any
 * top_layout view below the status bar. The view model class comes from the subclass's first
 * generic argument. A single confirm dialog is tracked by showPopDialog and dismissed in onPause.
 */
package com.solrivex.light.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProviders;

import com.gyf.immersionbar.ImmersionBar;
import com.solrivex.light.MyApplication;
import com.solrivex.light.R;
import com.solrivex.light.utils.UIUtils;
import com.solrivex.light.view.dialogs.CustomProgress;
import com.solrivex.light.view.dialogs.SingleEnsureDialog;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseActivity<VM extends BaseViewModel, VDB extends ViewDataBinding> extends RxFragmentActivity
        implements View.OnClickListener {

    /**
     * Set in onCreate before any subclass hook runs, so processLogic and setListener can use it.
     */
    protected VDB binding;
    protected TextView tv_title;
    protected ImageView img_menu;
    protected ImageView img_back;
    public VM mViewModel;

    /**
     * 全局屏幕属性
     */
    public int widthPixels;
    /**
     * Both stay 0 until getDispaly is called; onCreate does not fill them.
     */
    public int heightPixels;

    protected Context context;
    protected MyApplication myApplication;

    private CustomProgress dialog;
    protected ImmersionBar mImmersionBar;
    protected abstract int getContentViewId();

    protected abstract void setListener();

    protected abstract void processLogic();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=MyApplication.getContext();
        myApplication= (MyApplication) getApplication();
        binding = DataBindingUtil.setContentView(this,getContentViewId());
        // Lets LiveData that is bound in the layout follow this activity's lifecycle.
        binding.setLifecycleOwner(this);
        // The view model exists before processLogic, so subclasses can read mViewModel there;
        // setListener runs only after processLogic.
        createViewModel();
        processLogic();
        setListener();
        // Status bar icons are dark by default; setstatusBarDark later changes only the stored
        // mImmersionBar.
        setTitleBar(true);
        // Only a layout with a RelativeLayout whose id is top_layout is shifted down; findViewById
        // returns null otherwise.
        RelativeLayout layout=binding.getRoot().findViewById(R.id.top_layout);
        if(layout!=null){
            setTitle(layout);
        }

    }
    public void getDispaly()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        widthPixels = displayMetrics.widthPixels;
        heightPixels = displayMetrics.heightPixels;
    }

    public void setViewLayoutParams(View view, int width, int height)
    {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Skips setLayoutParams when both sizes already match, which avoids a needless relayout;
        // the view must already have layout params, or this throws NullPointerException.
        if ((layoutParams.height != height) || (layoutParams.width != width))
        {
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    public void setTitle(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Tag key -123 marks a view that was already shifted, so repeated calls add the status bar
        // height once: topMargin 10 with a 24-pixel bar becomes 34 and then stays 34.
        Object tag = view.getTag(-123);
        if (tag != null && (Boolean) tag) {
            return;
        }
        // The view's params must be MarginLayoutParams, or the cast throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin + UIUtils.getStatusBarHeight(), params.rightMargin, params.bottomMargin);
        view.setTag(-123, true);
    }
    public void setTitleBar(boolean isDarkFont){
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isDarkFont);
        mImmersionBar.init();
    }
    public void setstatusBarDark(boolean isDark){
        if (mImmersionBar != null){
            mImmersionBar.statusBarDarkFont(isDark);
        }
    }
    public void createViewModel() {
        // The null check stops a second call from replacing the existing model.
        if (mViewModel == null) {
            // Reads the first type argument of the direct superclass, so a class declared as
            // extending BaseActivity<M, B> requests M; a subclass of that class sees a non-generic
            // superclass and falls back to BaseViewModel.
            Type type = getClass().getGenericSuperclass();
            Class modelClass;
            if (type instanceof ParameterizedType) {
                modelClass = (Class) (((ParameterizedType) type).getActualTypeArguments()[0]);
            } else {
                modelClass = BaseViewModel.class;
            }
            // ViewModelProviders scopes the instance to this activity, so the same model survives
            // configuration changes.
            mViewModel = (VM) ViewModelProviders.of(this).get(modelClass);
            mViewModel.setObjectLifecycleTransformer(bindToLifecycle());

        }
    }

    /**
     * Type 0 only sets the title; 1 shows back, which finishes the activity; 2 also shows the menu
     * icon; 3 shows both icons without a back handler; any other value only sets the title. Views
     * are looked up once and cached, and tv_title must exist whenever title is non-empty.
     */
    public void setTopBar(int type,String title){
        if(img_back==null){
            img_back = binding.getRoot().findViewById(R.id.img_back);
        }
        if(tv_title==null){
            tv_title = binding.getRoot().findViewById(R.id.tv_title);
        }
        if(img_menu==null){
            img_menu = binding.getRoot().findViewById(R.id.img_menu);
        }
        if(!TextUtils.isEmpty(title))
            tv_title.setText(title);
        switch (type){
            case 0:
                break;
            case 1:
                img_back.setVisibility(View.VISIBLE);
                img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 2:
                img_back.setVisibility(View.VISIBLE);
                img_menu.setVisibility(View.VISIBLE);
                img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 3:
                img_back.setVisibility(View.VISIBLE);
                img_menu.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Returns MyApplication's context rather than this activity.
     */
    public Context getContext(){
        return MyApplication.getContext();
    }

    private SingleEnsureDialog singleensuredialog;
    /**
     * At most one dialog is kept: a showing one is dismissed first. Any exception while building
     * or showing is swallowed. type is the dialog's title; an empty cancel gives one button.
     */
    public void showPopDialog(String content, String cancel, String ensure, String type, SingleEnsureDialog.ISingleDialogEnsureClickListener listener) {
        try {
            if (singleensuredialog != null && singleensuredialog.isShowing()) {
                singleensuredialog.dismiss();
                singleensuredialog = null;
            }
            singleensuredialog = new SingleEnsureDialog(this, type, content, cancel, ensure, listener);
            singleensuredialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here stops a dialog from staying open once the activity is paused; the next
        // showPopDialog creates a fresh dialog.
        if (singleensuredialog != null && singleensuredialog.isShowing()){
            singleensuredialog.dismiss();
            singleensuredialog =null;
        }
    }
    /**
     * Returns the trimmed text of any TextView, including EditText; any other view, or null, gives
     * an empty string.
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
