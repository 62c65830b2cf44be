/*
 * Main screen of a Bluetooth light controller. It turns Bluetooth on, requires GPS and location
 * permissions, and then starts a BLE scan through MainViewModel. A left drawer lists device groups
 * in an ExpandableListviewAdapter; these are loaded from the JSON stored under "bleData" and
 * reconciled with that store whenever another activity returns. Controls send numeric codes
 * through the view model, each guarded by isFastClick(). isNeedCheck ties onResume(), the
 * permission result and the missing-permission dialog together, so the request is not repeated
 * while that dialog is up.
 */
package com.solrivex.light.view.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.light.R;
import com.solrivex.light.base.BaseActivity;
import com.solrivex.light.bean.MyChild;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.databinding.ActivityMainBinding;
import com.solrivex.light.utils.PreferenceUtil;
import com.solrivex.light.view.adapter.ExpandableListviewAdapter;
import com.solrivex.light.view.ui.activity.AboutActivity;
import com.solrivex.light.view.ui.activity.ManageGroupActivity;
import com.solrivex.light.view.viewmod.MainViewModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity<MainViewModel, ActivityMainBinding> implements RadioGroup.OnCheckedChangeListener {

    /**
     * Group list for the left drawer; before the adapter exists it holds only the default group
     * added in initview().
     */
    private List<MyGroup> bleDeviceList = new ArrayList<>();
    private ExpandableListviewAdapter expandablelistviewadapter;
    // 需要申请的权限
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * True while onResume() may start a permission check. showMissingPermissionDialog() clears it,
     * and each of that dialog's buttons sets it again.
     */
    private boolean isNeedCheck = true;
    private boolean isOpen = true;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;//点击两次返回退出app

    /**
     * 检查权限
     */
    private void checkPermissions(String... permissions) {
        // Any missing permission triggers a system request with code 0, whose answer arrives in
        // onRequestPermissionsResult(). Only when nothing is missing does the scan start right
        // away.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        } else {
            mViewModel.startScanBle();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted, or when the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array means the request was cancelled, so it counts as denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Returns true only for a non-empty array in which every entry is PERMISSION_GRANTED; for
        // example, {GRANTED, DENIED} fails at the second entry.
        return grantResults.length > 0;
    }

    @Override
    protected void processLogic() {
        setTopBar(3, "");
        // getDispaly() runs before initview(), which sizes both drawers from widthPixels.
        getDispaly();
        bleOpen();
        initview();
    }

    private void bleOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the adapter to turn Bluetooth on if it is off. This runs at start-up and again
        // before every click is handled.
        if (!adapter.isEnabled())
            adapter.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS is checked first: while it is off, the dialog asks for it and no permission request
        // is made. After a denied request, onRequestPermissionsResult() has already shown the
        // dialog and cleared isNeedCheck, so the request is not fired again here.
        if (!checkGPSIsOpen()) {
            showMissingPermissionDialog(getString(R.string.open_gps_msg));
            return;
        }
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void initview() {
        img_back.setImageResource(R.mipmap.list_icn);
        img_menu.setImageResource(R.mipmap.group_m_icn);
        img_back.setOnClickListener(this);
        img_menu.setOnClickListener(this);

        // Each drawer is three quarters of the screen width, with the integer division done first;
        // 1080 pixels gives 1080 / 4 * 3 = 810.
        setViewLayoutParams(binding.left, widthPixels / 4 * 3, ViewGroup.LayoutParams.MATCH_PARENT);
        setViewLayoutParams(binding.right, widthPixels / 4 * 3, ViewGroup.LayoutParams.MATCH_PARENT);

        setTitle(binding.panelcontent);
        setTitle(binding.relManagement);

        // A default group with id 0 makes sure group 0 exists for the expandGroup(0) call below.
        if (bleDeviceList.size() <= 0) {
            MyGroup myGroup = new MyGroup();
            myGroup.name = getString(R.string.my_dev);
            myGroup.id = 0;
            bleDeviceList.add(myGroup);
        }
        expandablelistviewadapter = new ExpandableListviewAdapter(this, bleDeviceList);
        binding.leftExpandablelistview.setAdapter(expandablelistviewadapter);
        binding.leftExpandablelistview.expandGroup(0);
        Type t = new TypeToken<List<MyGroup>>() {
        }.getType();
        // Saved groups replace the default list, but their child lists are emptied first, so only
        // the groups themselves come from storage. When nothing usable is parsed, the default
        // group stays.
        List<MyGroup> mylist = new Gson().fromJson(String.valueOf(PreferenceUtil.get("bleData", "")), t);
        if (mylist != null && mylist.size() > 0) {
            for (int i = 0; i < mylist.size(); i++) {
                mylist.get(i).childList.clear();
            }
            expandablelistviewadapter.setData(mylist);
        }
        for (int i = 0; i < expandablelistviewadapter.getData().size(); i++) {
            if (expandablelistviewadapter.getData() != null) {
                binding.leftExpandablelistview.expandGroup(i);
            }
        }
        mViewModel.searchBle(expandablelistviewadapter);
    }

    @Override
    protected void setListener() {
        binding.setOnClickListener(this);
        binding.radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View view) {
        bleOpen();
        switch (view.getId()) {
            case R.id.btn1:
                // A rapid repeat is dropped before anything happens. Otherwise the control calls
                // setVibrator(50) and sends a code: btn1 to btn3 send 1 to 3, reduce sends 4 and
                // plus sends 5.
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                // When the radio button was not already checked, checking it also reaches
                // onCheckedChanged() through the RadioGroup listener. That handler sends the same
                // code again unless isFastClick() stops it.
                binding.radiobutton1.setChecked(true);
                mViewModel.Send(1);
                break;
            case R.id.btn2:
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                binding.radiobutton2.setChecked(true);
                mViewModel.Send(2);
                break;
            case R.id.btn3:
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                binding.radiobutton3.setChecked(true);
                mViewModel.Send(3);
                break;
            case R.id.img_back:
                binding.drawerlayout.openDrawer(Gravity.START);
                break;
            case R.id.img_menu:
                binding.drawerlayout.openDrawer(Gravity.END);
                break;
            case R.id.re_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.plus:
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                mViewModel.Send(5);
                break;
            case R.id.reduce:
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                mViewModel.Send(4);
                break;
            case R.id.checkbox_switch:
                if (mViewModel.isFastClick())
                    return;
                mViewModel.setVibrator(50);
                // isOpen flips and the icon follows it. switchLight() receives the negation of the
                // new state, so turning the switch off passes true and turning it on passes false.
                if (isOpen) {
                    isOpen = false;
                    binding.checkboxSwitch.setImageResource(R.mipmap.off);
                } else {
                    isOpen = true;
                    binding.checkboxSwitch.setImageResource(R.mipmap.on);
                }
                mViewModel.switchLight(!isOpen);
                break;
            case R.id.re_title:
                List<MyGroup> myGroupList = expandablelistviewadapter.getData();
                Intent intent = new Intent();
                // The current groups travel as a Serializable extra only when there are any. The
                // request code 100 is not checked on return, since onActivityResult() reloads for
                // every result.
                if (myGroupList != null && myGroupList.size() > 0) {
                    intent.putExtra("listdata", (Serializable) myGroupList);
                }
                intent.setClass(MainActivity.this, ManageGroupActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is torn down first. Then each connected device's GATT services and
        // connection are released, all devices are disconnected and the BleManager is destroyed.
        mViewModel.Destroy();
        List<BleDevice> connectedDevices = BleManager.getInstance().getAllConnectedDevice();
        for (int i = 0; i < connectedDevices.size(); i++) {
            BleManager.getInstance().getBluetoothGattServices(connectedDevices.get(i)).clear();
            BleManager.getInstance().getBluetoothGatt(connectedDevices.get(i)).close();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The radio buttons are set by hand so that exactly one stays checked, and the matching
        // code 1, 2 or 3 is sent.
        if (mViewModel.isFastClick())
            return;
        mViewModel.setVibrator(50);
        switch (checkedId) {
            case R.id.radiobutton1:
                binding.radiobutton1.setChecked(true);
                binding.radiobutton2.setChecked(false);
                binding.radiobutton3.setChecked(false);
                mViewModel.Send(1);
                break;
            case R.id.radiobutton2:
                binding.radiobutton1.setChecked(false);
                binding.radiobutton2.setChecked(true);
                binding.radiobutton3.setChecked(false);
                mViewModel.Send(2);
                break;
            case R.id.radiobutton3:
                binding.radiobutton1.setChecked(false);
                binding.radiobutton2.setChecked(false);
                binding.radiobutton3.setChecked(true);
                mViewModel.Send(3);
                break;
        }
    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSON_REQUESTCODE) {
            // A denial shows the dialog with the permission text when GPS is on, and with the GPS
            // text when it is off. A full grant starts the scan.
            if (!verifyPermissions(grantResults)) {
                if (checkGPSIsOpen()) {
                    showMissingPermissionDialog(getString(R.string.permission_msg));
                } else {
                    showMissingPermissionDialog(getString(R.string.open_gps_msg));
                }
            } else {
                mViewModel.startScanBle();
            }
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 未获全权限
     */
    private void showMissingPermissionDialog(String msg) {
        // The dialog cannot be cancelled, so the user must either close the activity or open the
        // location settings. Both choices set isNeedCheck, so the next onResume() checks again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);

        // 拒绝, 退出应用
        builder.setNegativeButton(getString(R.string.permission_close),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        isNeedCheck = true;
                        finish();
                    }
                });

        builder.setPositiveButton(getString(R.string.gotoset),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        isNeedCheck = true;
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);

        builder.show();

        // Cleared after showing, so onResume() does not request permissions while this dialog is
        // up.
        isNeedCheck = false;
    }

    /**
     * 打开定位设置
     */
    private void startAppSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, whatever its request or result code, triggers a reconcile with
        // the saved store.
        resetData();
    }

    private void resetData() {
        // Merges the live tree with the saved "bleData" groups, keyed by device MAC. A shown child
        // whose MAC is also saved takes the saved group, MAC and name; a shown child that is not
        // saved is disconnected and dropped. The saved groups then rebuild their children from the
        // survivors by matching each child's myGroup to a group id. Example: shown A and B, saved
        // only A in group 2; B is disconnected, and group 2 receives A with its saved name.
        List<MyGroup> listData = expandablelistviewadapter.getData();
        Type t = new TypeToken<List<MyGroup>>() {
        }.getType();
        List<MyGroup> mylist = new Gson().fromJson(String.valueOf(PreferenceUtil.get("bleData", "")), t);
        if (mylist != null && mylist.size() > 0) {
            Log.e(" == =  ", "resetData: " + String.valueOf(PreferenceUtil.get("bleData", "")));
            Hashtable<String, MyChild> savedChildren = new Hashtable<>();
            if (mylist != null && mylist.size() > 0) {
                for (int i = 0; i < mylist.size(); i++) {
                    for (int j = 0; j < mylist.get(i).childList.size(); j++) {
                        // Hashtable keys are unique, so a MAC listed twice keeps only its last
                        // child.
                        savedChildren.put(mylist.get(i).childList.get(j).mac, mylist.get(i).childList.get(j));
                    }
                }
            }
            Hashtable<String, MyChild> shownChildren = new Hashtable<>();
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    for (int j = 0; j < listData.get(i).childList.size(); j++) {
                        shownChildren.put(listData.get(i).childList.get(j).mac, listData.get(i).childList.get(j));
                    }
                }
            }
            Iterator<String> iterator = shownChildren.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                MyChild myChild = shownChildren.get(key);
                if (savedChildren.containsKey(key)) {
                    // All three fields come from the saved child. Since the saved MAC equals the
                    // key, reassigning mac first does not change the lookup for name.
                    myChild.myGroup = savedChildren.get(myChild.mac).myGroup;
                    myChild.mac = savedChildren.get(myChild.mac).mac;
                    myChild.name = savedChildren.get(myChild.mac).name;
                } else {
                    mViewModel.DisConnect(myChild.mac);
                    // Removing through the iterator drops the child from shownChildren during the
                    // loop without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
            for (int i = 0; i < mylist.size(); i++) {
                mylist.get(i).childList.clear();
            }
            for (int i = 0; i < mylist.size(); i++) {
                for (String key : shownChildren.keySet()) {
                    // A child whose myGroup matches no saved group id goes into no group and
                    // leaves the list. Saved children that are not currently shown are not added.
                    if (mylist.get(i).id == shownChildren.get(key).myGroup) {
                        mylist.get(i).childList.add(shownChildren.get(key));
                    }
                }
            }
        }
        // With nothing saved, the adapter keeps its current data and is only refreshed.
        if (mylist != null && mylist.size() > 0) {
            expandablelistviewadapter.setData(mylist);
        }
        expandablelistviewadapter.ref();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 当点击两次在两秒内退出app
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.outapp), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        } else {
            // Other keys, and back-key events that are not ACTION_DOWN, get the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
