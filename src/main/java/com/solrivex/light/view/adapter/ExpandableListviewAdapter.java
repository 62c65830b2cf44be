/*
 * Backs an expandable list of groups of BLE light devices, each group holding MyChild entries
 * keyed by MAC. Callers report connection progress through connecting, connectComplete,
 * connectFail and disConnected, and ref re-reads connection state from BleManager; each rewrites
 * flags on matching children and calls notifyDataSetChanged so getGroupView and getChildView
 * redraw icons, spinner and text colour from those flags. addDevice merges a scanned device with
 * the group list saved as JSON under the "bleData" preference. Taps on the light and connect
 * buttons flip child or group flags and go out through OnDeviceClickListener, which must be set
 * before any tap or addDevice call because it is used without a null check.
 */
package com.solrivex.light.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.light.R;
import com.solrivex.light.bean.MyChild;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.utils.PreferenceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpandableListviewAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Live groups shown by the list; every method and every click handler reads and mutates these
     * MyGroup and MyChild objects in place.
     */
    private List<MyGroup> bleDeviceList;
    /**
     * Reused by getChecked on each call, so a list returned earlier is cleared and refilled by the
     * next call.
     */
    private List<String> checkedList = new ArrayList<>();
    /**
     * Receives connect, disconnect and light on/off requests; there is no null check on it
     * anywhere.
     */
    private OnDeviceClickListener mListener;
    /**
     * 上次点击时间
     */
    private long lastClickTime;
    /**
     * 快速点击间隔时间
     */
    private final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Stores the caller's list reference, so later changes the caller makes to it show up after
     * the next notifyDataSetChanged.
     */
    public ExpandableListviewAdapter(Context context, List<MyGroup> data) {
        super();
        this.context = context;
        this.bleDeviceList = data;
    }

    /**
     * A null argument is ignored and the current list and display stay as they were.
     */
    public void setData(List<MyGroup> bleDeviceList) {
        if (bleDeviceList != null) {
            this.bleDeviceList = bleDeviceList;
            notifyDataSetChanged();
        }
    }

    public List<MyGroup> getData() {
        return bleDeviceList;
    }


    /**
     * Sets every child's isopen from BleManager's current connection state for its MAC, which
     * overrides flags set by the connect callbacks.
     */
    public void ref() {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (BleManager.getInstance().isConnected(bean.mac)) {
                    bean.isopen = true;
                } else {
                    bean.isopen = false;
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Looks the device up in the saved groups; an unknown device is added to the first group and saved.
     */
    public void addDevice(BleDevice device) {
        Type userListType = new TypeToken<List<MyGroup>>() {
        }.getType();
        // Parses the saved JSON into groups; the check below falls back to the live list when this
        // gives null or no groups.
        List<MyGroup> myGroups = new Gson().fromJson(String.valueOf(PreferenceUtil.get("bleData", "")), userListType);
        Log.e(" = = =   ", "addDevice: " + PreferenceUtil.get("bleData", ""));
        if (myGroups == null || myGroups.size() <= 0) {
            myGroups = bleDeviceList;
        }
        boolean isforundGroup = false;
        // Walks saved groups by index and uses the same index i into bleDeviceList, so saved group
        // i is matched to live group i; any exception in one group's pass, such as an index past
        // the live list's end, is swallowed and the scan moves on.
        for (int i = 0; i < myGroups.size(); i++) {
            try {
                for (MyChild bean : myGroups.get(i).childList) {
                    Log.e(" = = =  ", "0000000 = = =  : " + bean.mac + "\n" + device.getMac() + "\n");
                    // On a MAC match the saved child, with its saved name and flags, is added to
                    // the live group only when that group lacks the MAC, so repeated calls do not
                    // add duplicate rows; onConnect is still called for each match.
                    if (bean.mac.equals(device.getMac())) {
                        isforundGroup = true;
                        boolean isforund = false;
                        for (int y = 0; y < bleDeviceList.get(i).childList.size(); y++) {
                            for (MyChild beancheck : bleDeviceList.get(i).childList) {
                                if (device.getMac().equals(beancheck.mac)) {
                                    isforund = true;
                                }
                            }
                        }
                        if (!isforund) {
                            bleDeviceList.get(i).childList.add(bean);
                            notifyDataSetChanged();
                        }
                        mListener.onConnect(device.getMac());
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (!isforundGroup) {
            // Reached only when no saved group holds the MAC; the new child takes the scanned name
            // and is placed in group 0.
            MyChild myChild = new MyChild();
            myChild.myGroup = 0;
            myChild.mac = device.getMac();
            myChild.name = device.getName();
            Log.e(" = = =  ", "addDevice: " + "3333");
            // Requires bleDeviceList to hold at least one group, since new devices always go into
            // group 0.
            bleDeviceList.get(0).childList.add(myChild);
            notifyDataSetChanged();
            // The device is also added to the saved groups, which are persisted right after, so the
            // next addDevice finds this MAC and saved devices not yet seen are kept.
            if (myGroups != bleDeviceList) {
                myGroups.get(0).childList.add(myChild);
            }
            PreferenceUtil.put("bleData", new Gson().toJson(myGroups));
            mListener.onConnect(device.getMac());
        }
    }

    /**
     * Marks the child as mid-connection; getChildView then shows the progress bar in place of the
     * connect button until connectComplete or a failure clears isCon.
     */
    public void connecting(String mac) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (bean.mac.equals(mac)) {
                    bean.isCon = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the child connected and ends the connecting state, so its row shows the selected
     * connect button and its light icon can turn on.
     */
    public void connectComplete(BleDevice device) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (bean.mac.equals(device.getMac())) {
                    bean.isopen = true;
                    bean.isCon = false;
                }
            }
        }
        Log.e(" = = = ", "connectComplete: " + PreferenceUtil.get("bleData", ""));
        notifyDataSetChanged();
    }

    /**
     * Like disConnected, but it also clears isauto, so the child no longer counts as
     * user-requested.
     */
    public void connectFail(BleDevice device) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (bean.mac.equals(device.getMac())) {
                    bean.isopen = false;
                    bean.isCon = false;
                    bean.isauto = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * isManual is cleared only for children whose isauto is set, which the connect button sets
     * when it asks for a connection and clears when it asks for a disconnect.
     */
    public void disConnected(BleDevice device) {
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (bean.mac.equals(device.getMac())) {
                    bean.isopen = false;
                    bean.isCon = false;
                    if (bean.isauto) {
                        bean.isManual = false;
                    }
                }

            }
        }
        Log.e(" = = = ", "disConnected: " + PreferenceUtil.get("bleData", ""));
        notifyDataSetChanged();
    }

    /**
     * Scans BleManager's connected devices for this MAC and returns null when none matches or none
     * are connected; mac must be non-null.
     */
    public BleDevice conbleDevice(String mac) {
        List<BleDevice> bleData = BleManager.getInstance().getAllConnectedDevice();
        if (bleData != null && bleData.size() > 0) {
            for (int i = 0; i < bleData.size(); i++) {
                if (mac.equals(bleData.get(i).getMac())) {
                    return bleData.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Collects the MACs of all children whose ischeckd is set, across all groups, in group then
     * child order.
     */
    public List<String> getChecked() {
        checkedList.clear();
        for (int i = 0; i < bleDeviceList.size(); i++) {
            for (MyChild bean : bleDeviceList.get(i).childList) {
                if (bean.ischeckd) {
                    checkedList.add(bean.mac);
                }
            }
        }
        return checkedList;
    }


    @Override
    public int getGroupCount() {

        return bleDeviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when there are no groups or the group's childList is null, so an empty adapter
        // draws no rows.
        if (bleDeviceList.size() > 0)
            if (bleDeviceList.get(groupPosition).childList != null)
                return bleDeviceList.get(groupPosition).childList.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return bleDeviceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return bleDeviceList.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a row's id changes whenever rows are inserted or removed
        // ahead of it.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // View-holder pattern: a recycled row keeps its looked-up views in its tag, so
        // findViewById runs only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_item, parent, false);
            holder = new GroupViewHolder();
            holder.parent_textview_id = convertView.findViewById(R.id.parent_textview_id);
            holder.checkbox_light = convertView.findViewById(R.id.checkbox_light);
            holder.img_arr = convertView.findViewById(R.id.img_arr);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.parent_textview_id.setText(bleDeviceList.get(groupPosition).name);
        if (isExpanded) {
            holder.img_arr.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.down_icn));
        } else {
            holder.img_arr.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.return_icn));
        }
        // A tap flips the group's light flag and copies it to every child's ischeckd and
        // lightOpen, but onDetail is sent only for children that are connected.
        holder.checkbox_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                bleDeviceList.get(groupPosition).isLightOpen = !bleDeviceList.get(groupPosition).isLightOpen;
                for (int i = 0; i < bleDeviceList.get(groupPosition).childList.size(); i++) {
                    bleDeviceList.get(groupPosition).childList.get(i).ischeckd = bleDeviceList.get(groupPosition).isLightOpen;
                    bleDeviceList.get(groupPosition).childList.get(i).lightOpen = bleDeviceList.get(groupPosition).isLightOpen;
                    if (bleDeviceList.get(groupPosition).childList.get(i).isopen) {
                        mListener.onDetail(bleDeviceList.get(groupPosition).childList.get(i).mac, bleDeviceList.get(groupPosition).isLightOpen);
                    }
                }
                notifyDataSetChanged();
            }
        });
        if (bleDeviceList.get(groupPosition).isLightOpen) {
            holder.checkbox_light.setImageResource(R.mipmap.checked_light);
        } else {
            holder.checkbox_light.setImageResource(R.mipmap.default_light);
        }
        // The group icon is then recomputed from its children, overriding the image set just
        // above: it shows lit only if some child is both lightOpen and connected. Example: one lit
        // but disconnected child plus one connected unlit child gives isLightOpen false, so
        // turning a group on with no connected child reverts to off on redraw.
        boolean isopen = false;
        for (int i = 0; i < bleDeviceList.get(groupPosition).childList.size(); i++) {
            if (bleDeviceList.get(groupPosition).childList.get(i).lightOpen && bleDeviceList.get(groupPosition).childList.get(i).isopen) {
                isopen = true;
            }
        }
        if (isopen) {
            bleDeviceList.get(groupPosition).isLightOpen = true;
            holder.checkbox_light.setImageResource(R.mipmap.checked_light);
        } else {
            bleDeviceList.get(groupPosition).isLightOpen = false;
            holder.checkbox_light.setImageResource(R.mipmap.default_light);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.child_item, parent, false);
            holder = new ChildViewHolder();
            holder.chidren_item = convertView.findViewById(R.id.chidren_item);
            holder.checkbox_light = convertView.findViewById(R.id.checkbox_light);
            holder.checkbox_con = convertView.findViewById(R.id.checkbox_con);
            holder.pro_con = convertView.findViewById(R.id.pro_con);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.chidren_item.setText(bleDeviceList.get(groupPosition).childList.get(childPosition).name);
        // The progress bar is hidden here for connected rows, but the isCon check below decides
        // its final visibility.
        if (bleDeviceList.get(groupPosition).childList.get(childPosition).isopen) {
            holder.checkbox_con.setSelected(true);
            holder.pro_con.setVisibility(View.GONE);
        } else {
            holder.checkbox_con.setSelected(false);
        }
        Log.e(" = = =  ", "getChildView: " + bleDeviceList.get(groupPosition).childList.get(childPosition).isCon);
        // While connecting, the progress bar replaces the connect button; otherwise the button is
        // shown and the bar hidden.
        if (bleDeviceList.get(groupPosition).childList.get(childPosition).isCon) {
            holder.pro_con.setVisibility(View.VISIBLE);
            holder.checkbox_con.setVisibility(View.GONE);
        } else {
            holder.pro_con.setVisibility(View.GONE);
            holder.checkbox_con.setVisibility(View.VISIBLE);
        }
        // The light icon shows lit only when the child is both switched on and connected, so a lit
        // but disconnected child draws as off.
        if (bleDeviceList.get(groupPosition).childList.get(childPosition).lightOpen && bleDeviceList.get(groupPosition).childList.get(childPosition).isopen) {
            holder.checkbox_light.setImageResource(R.mipmap.checked_light);
        } else {
            holder.checkbox_light.setImageResource(R.mipmap.default_light);
        }
        // The highlight colour needs a connected and checked child; every other case uses the
        // normal text colour.
        if (bleDeviceList.get(groupPosition).childList.get(childPosition).isopen) {
            if (bleDeviceList.get(groupPosition).childList.get(childPosition).ischeckd) {
                holder.chidren_item.setTextColor(context.getResources().getColor(R.color.dev_text_check_color));
            } else {
                holder.chidren_item.setTextColor(context.getResources().getColor(R.color.dev_text_color));
            }
        } else {
            holder.chidren_item.setTextColor(context.getResources().getColor(R.color.dev_text_color));
        }

        // Toggles the child's light and keeps ischeckd equal to it; onDetail goes out only for a
        // connected child, so a disconnected child just changes its flags.
        holder.checkbox_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                bleDeviceList.get(groupPosition).childList.get(childPosition).lightOpen = !bleDeviceList.get(groupPosition).childList.get(childPosition).lightOpen;
                bleDeviceList.get(groupPosition).childList.get(childPosition).ischeckd = bleDeviceList.get(groupPosition).childList.get(childPosition).lightOpen;
                if (bleDeviceList.get(groupPosition).childList.get(childPosition).isopen) {
                    mListener.onDetail(bleDeviceList.get(groupPosition).childList.get(childPosition).mac, bleDeviceList.get(groupPosition).childList.get(childPosition).lightOpen);
                }
                notifyDataSetChanged();
            }
        });
        // Connected rows ask to disconnect and clear isauto; unconnected rows set isauto and ask
        // to connect. The actual state change arrives later through the connection callbacks.
        holder.checkbox_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = bleDeviceList.get(groupPosition).childList.get(childPosition).isopen;
                try {
                    if (open) {
                        bleDeviceList.get(groupPosition).childList.get(childPosition).isauto = false;
                        mListener.onDisConnect(bleDeviceList.get(groupPosition).childList.get(childPosition).mac);
                    } else {
                        bleDeviceList.get(groupPosition).childList.get(childPosition).isauto = true;
                        mListener.onConnect(bleDeviceList.get(groupPosition).childList.get(childPosition).mac);
                    }
                } catch (Exception e) {
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views of one group row so getGroupView can rebind a recycled row without searching
     * again.
     */
    static class GroupViewHolder {
        TextView parent_textview_id;
        ImageView img_arr;
        ImageView checkbox_light;
    }

    static class ChildViewHolder {
        ImageView checkbox_con;
        TextView chidren_item;
        ImageView checkbox_light;
        ProgressBar pro_con;
    }


    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mListener = listener;
    }

    /**
     * onConnect and onDisConnect take a MAC; onDetail takes a MAC and the wanted light state.
     */
    public interface OnDeviceClickListener {
        void onConnect(String address);

        void onDisConnect(String address);

        void onDetail(String address, boolean open);
    }

    /**
     * Shared by group and child light buttons, so a tap on either blocks the other for the delay.
     * Example: starting from 0, a tap at 5000 passes and records 5000; a tap at 5400 gives 400,
     * under 1000, and is dropped without updating the time; a tap at 6100 gives 1100 and passes.
     */
    public boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public void Save(List<MyGroup> myGroups) {
    }
}
