/*
 * Lets the user add, rename and delete lamp groups and drag lamps between them in a drag list. Two
 * copies of the groups are kept: appbleDeviceList in memory, and a JSON list stored under
 * "bleData" through PreferenceUtil. Each edit decodes the stored JSON, applies the same change to
 * that copy and to appbleDeviceList, saves the stored copy, and calls initdata. initdata flattens
 * appbleDeviceList into the row list data that the DragListAdapter shows: one row per group,
 * followed by one row per lamp in it. The adapter is created in processLogic, so later initdata
 * calls can hand rows to it.
 */
package com.solrivex.light.view.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.light.R;
import com.solrivex.light.base.BaseActivity;
import com.solrivex.light.base.NormalViewModel;
import com.solrivex.light.bean.ItemInfo;
import com.solrivex.light.bean.MyChild;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.bean.MyListData;
import com.solrivex.light.databinding.ActivityManageGroupBinding;
import com.solrivex.light.utils.PreferenceUtil;
import com.solrivex.light.utils.ToastUtils;
import com.solrivex.light.view.adapter.DragListAdapter;
import com.solrivex.light.view.dialogs.EditTextDialog;
import com.solrivex.light.view.ui.view.DragListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ManageGroupActivity extends BaseActivity<NormalViewModel, ActivityManageGroupBinding> {

    /**
     * Set in processLogic before the first initdata, whose no-data branch calls setData on it.
     */
    private DragListAdapter adapter = null;

    /**
     * Flat rows rebuilt by initdata; the name checks in the add and rename dialogs search it, so
     * they see group names and lamp names alike.
     */
    private ArrayList<MyListData> data = new ArrayList<>();
    /**
     * In-memory groups that initdata turns into rows; after a delete, each id equals the group's
     * position in the list.
     */
    private List<MyGroup> appbleDeviceList;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manage_group;
    }

    @Override
    protected void processLogic() {
        setTopBar(2, getString(R.string.group_management));

        // The adapter has to exist before initdata runs, because initdata's empty-data branch
        // calls adapter.setData.
        adapter = new DragListAdapter(this, data);
        // initdata falls back to the stored JSON, or to the default group, only when this extra is
        // absent, and keeps what it falls back to in appbleDeviceList.
        appbleDeviceList = (ArrayList) getIntent().getSerializableExtra("listdata");
        // refresh is false here; the rows reach the list through the adapter that is attached on
        // the next line.
        initdata(appbleDeviceList, false);
        binding.otherDragList.setAdapter(adapter);

    }

    @Override
    protected void setListener() {
        findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditTextDialog(ManageGroupActivity.this, getString(R.string.add), "", "", "", new EditTextDialog.ISingleDialogEnsureClickListener1() {
                    @Override
                    public void onEnsureClick(String str) {
                        // An empty name is ignored without any message.
                        if ("".equals(str)) {
                            return;
                        }
                        // The default group's name is reserved, so no second group can be given
                        // it.
                        if (getString(R.string.my_dev).equals(str)) {
                            ToastUtils.showToast(ManageGroupActivity.this.getString(R.string.error1));
                            return;
                        }
                        // Every row is checked, both groups and lamps, so a new group cannot share
                        // a name with a group or with a lamp.
                        for (int i = 0; i < data.size(); i++) {
                            if (str.equals(data.get(i).name)) {
                                ToastUtils.showToast(ManageGroupActivity.this.getString(R.string.error1));
                                return;
                            }
                        }
                        add(str);

                    }
                }).show();
            }
        });

        binding.otherDragList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("long", "position = " + position);
                ItemInfo itemInfo = adapter.ItemInfos.get(position);
                // Position 0 is the first group's row, which never offers delete. Rows with no
                // info or no delete view are skipped too, and every path returns true so the long
                // press is consumed.
                if (position == 0 || itemInfo == null || itemInfo.tx_delete == null) {
                    return true;
                }
                MyListData tag = (MyListData) itemInfo.light_img.getTag();

                if (tag == null) {
                    return true;
                }
                // isdel is false for every row of the first group, so the delete view only appears
                // on rows of later groups.
                if (tag.isdel) {
                    itemInfo.tx_delete.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        binding.otherDragList.setDragListChange(new DragListView.DragListChange() {
            @Override
            public void change(MyListData src, MyListData target) {//拖动item更改分组   原组   目标组
                Log.e("", "src.addr = " + src.addr);
                Log.e("", "src.groupId = " + src.groupId);
                Log.e("", "src.name = " + src.name);
                Log.e("", "target.addr = " + target.addr);
                Log.e("", "target.groupId = " + target.groupId);
                Log.e("", "target.name = " + target.name);

                // Dropping a lamp into the group it already belongs to changes nothing, so no save
                // or rebuild happens.
                if (target.groupId == src.groupId) {//原组和目标组相同 ，不刷新
                    return;
                }
                // The stored groups are read with the in-memory list, serialized to JSON, passed
                // as the default value, so the edit has a list to start from when nothing has been
                // saved yet.
                int targetGroupId = target.groupId;
                //从手机本地拿到组数据
                String jsonStr = String.valueOf(PreferenceUtil.get("bleData", new Gson().toJson(appbleDeviceList)));
                // The anonymous TypeToken subclass keeps the generic type List<MyGroup>, so Gson
                // can build MyGroup objects rather than plain maps.
                Type type = new TypeToken<List<MyGroup>>() {
                }.getType();   //依据TypeToken方法初始化封装好的类型信息对象

                List<MyGroup> list = new Gson().fromJson(jsonStr, type);
                // The lamp is added to the target first, and then the next loop removes it by mac
                // from every group whose id differs from the target. Example: lamp AA dragged from
                // group 1 to group 2 is added to 2 and removed from 0 and 1, so the copy just
                // added survives.
                for (int i = 0; i < list.size(); i++) {  //添加到目标组
                    if (list.get(i).id == target.groupId) {
                        MyChild child = new MyChild();
                        child.name = src.name;
                        child.mac = src.addr;
                        child.myGroup = target.groupId;
                        list.get(i).childList.add(child);
                    }
                }
                for (int i = 0; i < list.size(); i++) {  //移除原组设备
                    Iterator<MyChild> iterator = list.get(i).childList.iterator();
                    while (iterator.hasNext()) {
                        MyChild child = iterator.next();
                        if (list.get(i).id != targetGroupId && child.mac.equals(src.addr)) {
                            iterator.remove();
                        }
                    }
                }

                //界面更新

                for (int i = 0; i < appbleDeviceList.size(); i++) { //添加到目标组
                    // The same add and remove steps are repeated on appbleDeviceList, because it
                    // is a separate object from the decoded list and is what initdata reads.
                    if (appbleDeviceList.get(i).id == target.groupId) {
                        MyChild child = new MyChild();
                        child.name = src.name;
                        child.mac = src.addr;
                        child.myGroup = target.groupId;
                        appbleDeviceList.get(i).childList.add(child);
                    }
                }
                for (int i = 0; i < appbleDeviceList.size(); i++) {  //移除原组设备

                    Iterator<MyChild> iterator = appbleDeviceList.get(i).childList.iterator();
                    while (iterator.hasNext()) {
                        MyChild child = iterator.next();
                        if (appbleDeviceList.get(i).id != targetGroupId && child.mac.equals(src.addr)) {
                            iterator.remove();
                        }
                    }
                }

                // Only the decoded list is saved; the rebuild then refreshes the rows from the
                // in-memory list that was edited the same way.
                PreferenceUtil.put("bleData", new Gson().toJson(list));
                initdata(appbleDeviceList, true);

            }

            @Override
            public void delect(MyListData item) {

                // A null item leaves both copies untouched.
                if (item == null)
                    return;

                //从手机本地拿到组数据
                String jsonStr = String.valueOf(PreferenceUtil.get("bleData", new Gson().toJson(appbleDeviceList)));
                Type type = new TypeToken<List<MyGroup>>() {
                }.getType();   //依据TypeToken方法初始化封装好的类型信息对象

                List<MyGroup> list = new Gson().fromJson(jsonStr, type);
                // This handles both row kinds: any device whose mac equals item.addr is removed,
                // then any group whose name equals item.name, whose devices move to group 0.
                for (int i = 0; i < list.size(); i++) {
                    Iterator<MyChild> iterator = list.get(i).childList.iterator();
                    while (iterator.hasNext()) {
                        MyChild child = iterator.next();
                        if (child.mac.equals(item.addr)) {
                            iterator.remove();
                        }
                    }
                }

                Iterator<MyGroup> iterator = list.iterator();
                while (iterator.hasNext()) {
                    MyGroup group = iterator.next();
                    if (group.name.equals(item.name)) {
                        for (int i = 0; i < group.childList.size(); i++) {
                            group.childList.get(i).myGroup = 0;
                        }
                        // Lamps of the removed group are moved into the first group before the
                        // group is dropped, so deleting a group keeps its lamps. Their myGroup is
                        // set to 0 to match.
                        list.get(0).childList.addAll(group.childList);
                        iterator.remove();
                    }
                }

                // Ids are renumbered so id stays equal to position, and each lamp's myGroup follows
                // its group. For example, deleting id 1 from ids 0,1,2 turns the old 2 into 1.
                for (int i = 0; i < list.size(); i++) { //重排组id
                    list.get(i).id = i;
                    for (MyChild child : list.get(i).childList) {
                        child.myGroup = i;
                    }
                }


                //界面更新

                for (int i = 0; i < appbleDeviceList.size(); i++) {  //移除原组设备

                    // The in-memory list gets the same lamp removal and group merge as the stored
                    // copy, so the rows rebuilt by initdata match what was saved.
                    Iterator<MyChild> childIterator = appbleDeviceList.get(i).childList.iterator();
                    while (childIterator.hasNext()) {
                        MyChild child = childIterator.next();
                        if (child.mac.equals(item.addr)) {
                            childIterator.remove();
                        }
                    }
                }
                Iterator<MyGroup> groupIterator = appbleDeviceList.iterator();
                while (groupIterator.hasNext()) {
                    MyGroup group = groupIterator.next();
                    if (group.name.equals(item.name)) {
                        for (int i = 0; i < group.childList.size(); i++) {
                            group.childList.get(i).myGroup = 0;
                        }
                        appbleDeviceList.get(0).childList.addAll(group.childList);
                        groupIterator.remove();
                    }
                }

                // In-memory ids are renumbered to positions as in the stored copy, so a later drag
                // still matches target.groupId, which initdata takes from the position, against
                // the same ids in both lists.
                for (int i = 0; i < appbleDeviceList.size(); i++) { //重排组id
                    appbleDeviceList.get(i).id = i;
                }
                // The stored list is saved only after its ids and each lamp's myGroup have been
                // renumbered.
                PreferenceUtil.put("bleData", new Gson().toJson(list));
                initdata(appbleDeviceList, true);
            }

            @Override
            public void resetname(MyListData item) {
                Log.e(" = = ", "change: 333" + item.addr);
                // The rename dialog applies the same checks as the add dialog, so the new name
                // cannot be empty, reserved or already used by any row.
                new EditTextDialog(ManageGroupActivity.this, getString(R.string.resetname), "", "", "", new EditTextDialog.ISingleDialogEnsureClickListener1() {
                    @Override
                    public void onEnsureClick(String str) {
                        if ("".equals(str)) {
                            return;
                        }
                        if (getString(R.string.my_dev).equals(str)) {
                            ToastUtils.showToast(ManageGroupActivity.this.getString(R.string.error1));
                            return;
                        }
                        for (int i = 0; i < data.size(); i++) {
                            if (str.equals(data.get(i).name)) {
                                ToastUtils.showToast(ManageGroupActivity.this.getString(R.string.error1));
                                return;
                            }
                        }

                        //从手机本地拿到组数据
                        String jsonStr = String.valueOf(PreferenceUtil.get("bleData", new Gson().toJson(appbleDeviceList)));
                        Type type = new TypeToken<List<MyGroup>>() {
                        }.getType();   //依据TypeToken方法初始化封装好的类型信息对象

                        List<MyGroup> list = new Gson().fromJson(jsonStr, type);
                        // A lamp whose mac equals item.addr is renamed, and so is a group whose
                        // name equals item.name, so one call serves both lamp rows and group rows.
                        for (int i = 0; i < list.size(); i++) {  //设备名改变
                            for (MyChild child : list.get(i).childList) {
                                if (child.mac.equals(item.addr)) {
                                    child.name = str;
                                }
                            }

                            if (list.get(i).name.equals(item.name)) {//组名改变
                                list.get(i).name = str;
                            }
                        }

                        for (int i = 0; i < list.size(); i++) {  //设备名改变
                            for (MyChild child : list.get(i).childList) {
                                if (child.mac.equals(item.addr)) {
                                    child.name = str;
                                }
                            }
                            if (list.get(i).name.equals(item.name)) {//组名改变
                                list.get(i).name = str;
                            }
                        }

                        //界面更新

                        for (int i = 0; i < appbleDeviceList.size(); i++) {  //设备名改变
                            // The same rename is applied to appbleDeviceList so that the rebuilt
                            // rows show the new name.
                            for (MyChild child : appbleDeviceList.get(i).childList) {
                                if (child.mac.equals(item.addr)) {
                                    child.name = str;
                                }
                            }
                            if (appbleDeviceList.get(i).name.equals(item.name)) {//组名改变
                                appbleDeviceList.get(i).name = str;
                            }
                        }

                        for (int i = 0; i < appbleDeviceList.size(); i++) {  //设备名改变
                            for (MyChild child : appbleDeviceList.get(i).childList) {
                                if (child.mac.equals(item.addr)) {
                                    child.name = str;
                                }
                            }
                            if (appbleDeviceList.get(i).name.equals(item.name)) {//组名改变
                                appbleDeviceList.get(i).name = str;
                            }
                        }
                        // The renamed stored list is saved before the rows are rebuilt from the
                        // in-memory list.
                        PreferenceUtil.put("bleData", new Gson().toJson(list));
                        initdata(appbleDeviceList, true);
                    }
                }).show();
            }
        });
    }

    private void add(String str) {
        //从手机本地拿到组数据
        String jsonStr = String.valueOf(PreferenceUtil.get("bleData", ""));
        // Unlike the other edits, this read passes an empty default, so with nothing stored Gson
        // gives null and the branch below starts from the in-memory list.
        Type type = new TypeToken<List<MyGroup>>() {
        }.getType();   //依据TypeToken方法初始化封装好的类型信息对象

        List<MyGroup> list = new Gson().fromJson(jsonStr, type);
        // With nothing stored, the in-memory list is what gets saved, and the new group's id is its
        // position there.
        if (list == null) {
            MyGroup myGroup = new MyGroup();
            myGroup.name = str;
            // The new id is the list's size, which is the position the group takes: with 3 groups
            // at ids 0 to 2, the new one gets id 3.
            myGroup.id = appbleDeviceList.size();
            appbleDeviceList.add(myGroup);
            PreferenceUtil.put("bleData", new Gson().toJson(appbleDeviceList));
        } else {
            MyGroup myGroup = new MyGroup();
            myGroup.name = str;
            myGroup.id = list.size();
            // The same MyGroup object is appended to both lists, so both grow by one and stay
            // aligned for the rebuild.
            appbleDeviceList.add(myGroup);
            list.add(myGroup);
            PreferenceUtil.put("bleData", new Gson().toJson(list));
        }
        // The rows are rebuilt with refresh true so the new group shows at once.
        initdata(appbleDeviceList, true);
    }

    /**
     * Turns the group list into flat rows in data. When listdata is null it decodes the stored
     * JSON into appbleDeviceList, and when that is empty too it builds one default group. The
     * adapter gets the rows only when refresh is true, or in that default case.
     */
    private void initdata(List<MyGroup> listdata, boolean refresh) {
        // A null argument, from a missing intent extra, means the stored JSON is decoded and also
        // becomes appbleDeviceList.
        if (listdata == null) {
            String jsonStr = String.valueOf(PreferenceUtil.get("bleData", ""));
            Type type = new TypeToken<List<MyGroup>>() {
            }.getType();   //依据TypeToken方法初始化封装好的类型信息对象
            appbleDeviceList = listdata = new Gson().fromJson(jsonStr, type);
        }

        Log.e(" = =   ", "initdata: " + new Gson().toJson(listdata));
        // data is cleared first so each rebuild replaces the rows instead of appending to them.
        data.clear();
        // With no data at all, a single default group row is shown for a default group, and it is
        // pushed to the adapter whatever refresh says.
        if (listdata == null) {
            MyListData myListData = new MyListData();
            myListData.name = getString(R.string.my_dev);
            myListData.isGroup = true;
            data.add(myListData);
            MyGroup myGroup = new MyGroup();
            myGroup.name = myListData.name;
            // The singleton list is wrapped in an ArrayList because Collections.singletonList
            // cannot grow, and add() later appends to appbleDeviceList.
            appbleDeviceList = new ArrayList<>(Collections.singletonList(myGroup));
            adapter.setData(data);
            return;
        }
        // groupId comes from the position i, not from MyGroup.id. Example: groups A with lamps x
        // and y, then B with lamp z, give the rows A, x, y, B, z with groupIds 0, 0, 0, 1, 1.
        for (int i = 0; i < listdata.size(); i++) {
            MyListData myListData = new MyListData();
            myListData.name = listdata.get(i).name;
            myListData.isGroup = true;
            myListData.groupId = i;
            // Rows of the first group, both its own row and its lamps, are marked not deletable,
            // and every later row is marked deletable.
            if (i == 0) {
                myListData.isdel = false;
            } else {
                myListData.isdel = true;
            }
            data.add(myListData);
            for (int j = 0; j < listdata.get(i).childList.size(); j++) {
                MyListData childRow = new MyListData();
                childRow.addr = listdata.get(i).childList.get(j).mac;
                childRow.groupId = i;
                childRow.name = listdata.get(i).childList.get(j).name;
                if (i == 0) {
                    childRow.isdel = false;
                } else {
                    childRow.isdel = true;
                }
                data.add(childRow);
            }
        }
        // refresh is false only on first load, before the adapter is attached.
        if (refresh) {
            adapter.setData(data);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
