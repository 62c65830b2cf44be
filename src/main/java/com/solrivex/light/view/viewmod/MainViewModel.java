/*
 * Runs a Bluetooth LE lamp controller through the shared FastBle BleManager. searchBle configures
 * the manager and wires the adapter's connect, disconnect and single-lamp toggle callbacks, and it
 * must run before startScan, which adds matching advertisers to that adapter. A connection goes
 * from connect to bleNotify after 100 ms, and bleNotify's success writes the sendsrcAES bytes
 * through bleWrite. switchLight, switchLightCheck and Send build four-byte frames with getByte and
 * post them through bleWrite. The adapter is the shared state: its group list filters scan
 * results, and its checked MACs choose which connected lamps get commands.
 */
package com.solrivex.light.view.viewmod;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.solrivex.light.R;
import com.solrivex.light.base.BaseViewModel;
import com.solrivex.light.bean.MyChild;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.utils.ToastUtils;
import com.solrivex.light.view.adapter.ExpandableListviewAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainViewModel extends BaseViewModel {
    /**
     * Bound to the Looper of the thread that builds the view model; runnable reposts itself on it.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A failure from cancelScan is ignored, so the rescan and the repost below still
            // happen.
            try{
                BleManager.getInstance().cancelScan(); //取消当前扫描
            }catch (Exception e){}

            startScan(); //重新开始扫描，11秒后再次执行
            handler.postDelayed(this,11000);
        }
    };
    private Context mContext;
    /**
     * Set by searchBle. startScan, connect and the command methods all dereference it, so
     * searchBle has to be called first.
     */
    private ExpandableListviewAdapter expandablelistviewadapter;

    //连接成功后写入设备的握手数据
    private byte[] sendsrcAES = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    public boolean Click = false;

    /**
     * Fetched lazily by setVibrator on first use; Destroy cancels only when it was fetched.
     */
    private Vibrator mVibrator;
    public void setVibrator(long time) {
        try {
            if (mVibrator == null) {
                // Uses mApplication, which the constructor sets, so this works only after
                // construction.
                mVibrator = (Vibrator) mApplication.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // From API 26 the length comes from time at the default amplitude. Older versions
            // always vibrate for 50 ms, whatever time is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE);
                mVibrator.vibrate(vibrationEffect);
            } else {
                // deprecated in API 26
                mVibrator.vibrate(50);
            }
        } catch (Exception e) {
        }
    }

    //停止震动
    public void Destroy() {
        if (mVibrator != null) mVibrator.cancel();
    }

    private Application mApplication;
    public MainViewModel(Application application) {
        super(application);
        // Handler() with no Looper argument binds to the constructing thread's Looper, so the view
        // model must be built on a thread that has one. Messages sent from delay's Timer thread
        // are handled there, which is where the toast is shown and count is reset.
        clickCountHandler = new Handler() {//通过Handler处理定时任务完成后的事件
            public void handleMessage(Message msg) {
                ToastUtils.showToast("连续点击事件，共点击了 " + count + " 次");
                delayTimer.cancel();//任务完成取消延时
                // Resetting to 0 makes the next tap start a new burst, even inside isFastClick1's
                // one-second window (see the trace there).
                count = 0;
                super.handleMessage(msg);
            }
        };
        mApplication = application;
    }

    //搜索设备
    public void searchBle(ExpandableListviewAdapter expandableadapter) {
        expandablelistviewadapter = expandableadapter;
        BleManager.getInstance().init(getApplication());
        // One reconnect attempt 5000 ms apart, a 10000 ms connect timeout and a 5000 ms timeout
        // for each operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)              // 扫描超时时间
                .build();
        //配置搜索规则
        BleManager.getInstance().initScanRule(scanRuleConfig);

        expandableadapter.setOnDeviceClickListener(new ExpandableListviewAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(String mac) {
                // Refuses a new connection once more than seven lamps are connected. With 8
                // connected a toast is shown, and with 7 the connect goes ahead, so up to 8 can be
                // connected at once.
                if (BleManager.getInstance().getAllConnectedDevice() != null && BleManager.getInstance().getAllConnectedDevice().size() > 7) {
                    ToastUtils.showToast(mApplication.getString(R.string.limit));
                    return;
                }
                // A MAC that is already connected is ignored, so a second tap does not start a
                // duplicate connection.
                if (!BleManager.getInstance().isConnected(mac)) {
                    connect(mac);
                }
            }
            @Override
            public void onDisConnect(String mac) {
                DisConnect(mac);
            }
            @Override
            public void onDetail(String mac, boolean isOpen) {
                Log.e(" = =    ", "onDetail: " + mac);
                // Toggles only this one lamp, unlike switchLight, which uses the adapter's checked
                // set.
                switchLightCheck(mac, isOpen);
            }
        });
    }

    //断开连接
    public void DisConnect(String mac) {
        // Does nothing for a MAC that is not connected. Otherwise every connected entry with that
        // MAC is disconnected, and the adapter learns of it through the onDisConnected callback
        // registered in connect.
        if (BleManager.getInstance().isConnected(mac)) {
            List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
            for (int i = 0; i < bleDeviceList.size(); i++) {
                if (bleDeviceList.get(i).getMac().equals(mac))
                    BleManager.getInstance().disconnect(bleDeviceList.get(i));
            }
        }
    }
    //延迟开启
    public void startScanBle() {
        // The 500 ms delay runs on the Looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);
    }

    //开始搜索
    public void startScan() {
        // Only onLeScan acts; the other callbacks are empty. Repeated reports of the same device
        // reach addDevice again unless the list already marks that MAC connecting or not auto.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }

            @Override
            public void onLeScan(BleDevice device) {
                super.onLeScan(device);
                // The match is a case-sensitive substring of the advertised name, and devices with
                // no name are skipped.
                if (!TextUtils.isEmpty(device.getName()) && device.getName().contains("Solar")) {
                    //判断列表中该设备是否已连接或非自动状态
                    List<MyGroup> mData = expandablelistviewadapter.getData();
                    boolean connecting = false;
                    boolean notAuto = false;
                    // A scanned device is added only if no entry with its MAC is connecting and
                    // none has isauto false; both flags are checked across every group.
                    if (mData != null && mData.size() > 0) {
                        for (int i = 0; i < mData.size(); i++) {
                            List<MyChild> childList = mData.get(i).childList;
                            for (MyChild myChild : childList) {
                                if (myChild.mac.equals(device.getMac())) {
                                    if (myChild.isCon) {
                                        connecting = true;
                                    }
                                    if (!myChild.isauto) {
                                        notAuto = true;
                                    }
                                }
                            }
                        }
                    }
                    // Example: a MAC listed in one group with isCon true is skipped even if it
                    // also appears elsewhere with isCon false. A MAC not in the list at all is
                    // added.
                    if (!connecting) {
                        if(!notAuto){
                            Log.e(" = =   ", "onLeScan: " + device.getName());
                            expandablelistviewadapter.addDevice(device);
                        }
                    }
                }
            }
        });
    }

    //运行连接
    private void connect(String mac) {
        // Each stage of the connection is mirrored into the adapter, so the list can show
        // connecting, failed, connected and disconnected states.
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                expandablelistviewadapter.connecting(mac);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                expandablelistviewadapter.connectFail(bleDevice);
                Log.e(" = = =   ", "onConnectFail: " + bleDevice.getName());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                expandablelistviewadapter.connectComplete(bleDevice);
                // Waits 100 ms on the current thread's Looper before enabling notifications.
                // bleNotify then writes sendsrcAES once that succeeds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleNotify(bleDevice);
                    }
                }, 100);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.e(" = = =   ", "onDisConnected: " + device.getName() + isActiveDisConnected);
                expandablelistviewadapter.disConnected(device);
            }
        });
    }

    //每一个选择开启状态下灯
    public void switchLightCheck(String mac, boolean isOpen) {
        // Taps are rate-limited by the adapter; a group toggle calls this once for each of its
        // connected lamps, so no limit applies here.
        setVibrator(50);
        // If the MAC is not among the connected devices nothing is written, though the vibration
        // above has already fired.
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        if (bleDeviceList != null) {
            for (int i = 0; i < bleDeviceList.size(); i++) {
                if (bleDeviceList.get(i).getMac().equals(mac))
                    bleWrite(bleDeviceList.get(i), getByte(isOpen, 0));
            }
        }
    }

    //View的开关灯
    public void switchLight(boolean is) {
        // Sends the on or off frame from getByte(is, 0) to each connected lamp whose MAC the
        // adapter reports as checked. Checked lamps that are not connected are skipped, and a null
        // checked list sends nothing.
        List<String> isChecked = expandablelistviewadapter.getChecked();
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        if (bleDeviceList != null && bleDeviceList.size() > 0) {
            for (int i = 0; i < bleDeviceList.size(); i++) {
                if (isChecked != null && isChecked.contains(bleDeviceList.get(i).getMac())) {
                    bleWrite(bleDeviceList.get(i), getByte(is, 0));
                }
            }
        }
    }

    //发送的功能指令
    public void Send(int type) {
        // Uses the same selection as switchLight, but the frame comes from type. isOpen is passed
        // as false, which matters only for type 0: Send(0) sends the off frame.
        List<String> isChecked = expandablelistviewadapter.getChecked();
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        if (bleDeviceList != null && bleDeviceList.size() > 0 ) {
            for (int i = 0; i < bleDeviceList.size(); i++) {
                if (isChecked != null && isChecked.contains(bleDeviceList.get(i).getMac())) {
                        bleWrite(bleDeviceList.get(i), getByte(false, type));
                }
            }
        }
    }

    //写入数据
    public void bleWrite(BleDevice bleDevice, byte[] data) {
        // Every write is deferred 200 ms on the calling thread's Looper. Calls made together in
        // the loops above therefore all fire about 200 ms later, each as a separate write.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Outcomes are only logged, so a failed write is neither retried nor reported to
                // the adapter.
                BleManager.getInstance().write(
                        bleDevice,
                        "0000ffd5-0000-1000-8000-00805f9b34fb",
                        "0000ffd9-0000-1000-8000-00805f9b34fb",
                        data,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Log.e(" = = =   ", "run: write success, current: "
                                        + current
                                        + " total: "
                                        + total
                                        + " justWrite: "
                                        + HexUtil.formatHexString(justWrite, true));

                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Log.e(" = = =  ", "run1: " + exception.toString());
                            }
                        });
            }
        }, 200);
    }

    //通知
    public void bleNotify(BleDevice bleDevice) {
        // Success triggers the write of sendsrcAES. The first changed value is logged and then
        // notifications are stopped, so later changes are not received.
        BleManager.getInstance().notify(
                bleDevice,
                "0000ffd0-0000-1000-8000-00805f9b34fb",
                "0000ffd4-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.e(" = = = ", "onNotifySuccess: ");
                        bleWrite(bleDevice, sendsrcAES);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(" = = = ", "onNotifyFailure: " + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.e(" = = = ", "onCharacteristicChanged: " + HexUtil.formatHexString(data, true));
                        BleManager.getInstance().stopNotify(
                                bleDevice,
                                "0000ffd0-0000-1000-8000-00805f9b34fb",
                                "0000ffd4-0000-1000-8000-00805f9b34fb");
                    }
                });
    }

    /**
     * Builds a four-byte frame whose first, third and fourth bytes are fixed; only the second
     * varies. Type 0 gives 0x01 when isOpen is true and 0x02 otherwise, and types 1 to 5 give type
     * plus 2. For example, getByte(false, 3) returns 28 05 00 29 in hex. Any other type keeps the
     * default 0x01, the same frame as getByte(true, 0).
     */
    public byte[] getByte(boolean isOpen, int type) {
        byte[] data = new byte[]{
                (byte) 0x28,
                (byte) 0x01,
                (byte) 0x00,
                (byte) 0x29
        };
        switch (type) {
            case 0:
                data[1] = isOpen ? (byte) 0x01 : (byte) 0x02;
                break;
            case 1:
                data[1] = (byte) 0x03;
                break;
            case 2:
                data[1] = (byte) 0x04;
                break;
            case 3:
                data[1] = (byte) 0x05;
                break;
            case 4:
                data[1] = (byte) 0x06;
                break;
            case 5:
                data[1] = (byte) 0x07;
                break;
        }
        return data;
    }

    /**
     * Time of the last tap that isFastClick accepted, in epoch milliseconds; the starting value of
     * 0 lets the first call through.
     */
    private long lastClickTime = 0;
    private final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Returns true for a tap less than 1000 ms after the last accepted one. Rejected taps do not
     * move lastClickTime, so the window is measured from the accepted tap. Example: accepted at 0,
     * rejected at 600, accepted at 1000, since 1000 is not below the limit.
     */
    public boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }



    /**
     * task and delayTimer are replaced on every call to delay. count, firstTime and secondTime
     * hold the burst state that clickCountHandler reads and resets.
     */
    private TimerTask task;
    private Timer delayTimer;
    public Handler clickCountHandler;
    private long secondTime = 0;
    private long firstTime = 0;
    private int count = 0;
    /**
     * Counts a tap as part of the burst when it comes at most 1000 ms after the previous tap,
     * otherwise starts again at 1, then restarts the 500 ms timer. Trace: taps at 0 and 300 ms
     * give count 2. With no further tap, at 800 ms the toast reports 2 and count becomes 0. A tap
     * at 1200 ms is within 1000 ms of 300, so count goes up from 0 to 1.
     */
    public void isFastClick1() {
        //两次点击间隔不超过1秒视为连续点击
        secondTime = System.currentTimeMillis();
        if (secondTime - firstTime <= 1000) {
            count++;
        } else {
            count = 1;
        }
        delay();
        // Updated after delay, so the next call compares against this tap whether or not it
        // counted.
        firstTime = secondTime;
    }

    private void delay() {
        // Cancelling the pending task means only the last tap of a burst reaches
        // clickCountHandler. Its Timer is cancelled too, so its thread ends.
        if (task != null) {
            task.cancel();
            delayTimer.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                clickCountHandler.sendMessage(message);
                Log.e(" = = = ", "delay: ");
            }
        };
        // Each call makes a new Timer, and clickCountHandler cancels it when its message arrives.
        delayTimer = new Timer();//延时任务，延时0.5秒
        delayTimer.schedule(task, 500);//在规定时间0.5秒之后执行run()
    }
}
