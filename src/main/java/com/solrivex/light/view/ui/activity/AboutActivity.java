/*
 * Shows the about screen, with a marker dot that is visible only when myApplication.versionCode is
 * higher than the installed version code from Tool.getVersionCode. Tapping the update row repeats
 * that comparison and, when it holds, starts a view intent. getVersion builds a version label from
 * the package's versionName.
 */
package com.solrivex.light.view.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.solrivex.light.R;
import com.solrivex.light.base.BaseActivity;
import com.solrivex.light.base.NormalViewModel;
import com.solrivex.light.databinding.ActivityAboutBinding;
import com.solrivex.light.utils.ToastUtils;
import com.solrivex.light.utils.Tool;

public class AboutActivity extends BaseActivity<NormalViewModel, ActivityAboutBinding> {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void processLogic() {
        setTopBar(1, getString(R.string.about));
        int versionCode = Tool.getVersionCode(context);
        // Only a strictly higher code shows the dot: 6 against an installed 5 shows it, while 5
        // against 5 hides it.
        if(myApplication.versionCode > versionCode){
            binding.tvDian.setVisibility(View.VISIBLE);
        }else {
            binding.tvDian.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        binding.relUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int versionCode = Tool.getVersionCode(context);
                // The tap uses the same comparison, so with no higher code recorded the row does
                // nothing.
                if(myApplication.versionCode > versionCode){
                    try {
                        Uri uri = Uri.parse("");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        // A failure to start the intent, such as no activity to handle it, ends in
                        // a toast instead of a crash.
                        ToastUtils.showToast("URL Error!");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public String getVersion() {
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // versionName is appended directly to the Version string; if the lookup throws, the
            // fallback string is returned instead.
            return getString(R.string.Version) + pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.not_find_version);
        }
    }

}
