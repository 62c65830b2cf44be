/*
 * Feeds MyListData rows to a list, inflating drag_list_item once per recycled view and restyling
 * it for each row: group rows bold with the down icon and a narrow indent, lamp rows plain with
 * the lamp icon and a deeper indent. A position-to-holder map tracks which holder shows which
 * position. Clicks on a row's name or delete label go to the DragListChange of the hosting
 * DragListView, and are dropped outside one.
 */
package com.solrivex.light.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivex.light.R;
import com.solrivex.light.bean.ItemInfo;
import com.solrivex.light.bean.MyListData;
import com.solrivex.light.view.ui.view.DragListView;

import java.util.ArrayList;

/**
 * Rows of the group management list: each group row followed by its lamp rows.
 */
public class DragListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyListData> data;
    /**
     * Holder of the row view bound to each position now, for the long press that shows delete.
     */
    public SparseArray<ItemInfo> ItemInfos = new SparseArray<>();

    public DragListAdapter(Context context, ArrayList<MyListData> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the passed list itself, not a copy.
     */
    public void setData(ArrayList<MyListData> data) {
        this.data = data;
        // Every visible row is bound again on the next layout.
        ItemInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ItemInfo holder;
        // The holder rides on the row view's tag, so a recycled view skips the lookups of its
        // image and delete label.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drag_list_item, parent, false);
            holder = new ItemInfo();
            holder.light_img = convertView.findViewById(R.id.light_img);
            holder.tx_delete = convertView.findViewById(R.id.tx_delete);
            convertView.setTag(holder);
        } else {
            holder = (ItemInfo) convertView.getTag();
        }
        // A recycled view no longer belongs to the position it showed before.
        int old = ItemInfos.indexOfValue(holder);
        // Example: a holder that showed position 2 is reused for position 9; its entry at 2 is
        // removed before it is put at 9, so each holder sits under at most one position.
        if (old >= 0) {
            ItemInfos.removeAt(old);
        }
        ItemInfos.put(position, holder);

        final MyListData item = data.get(position);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(item.name);
        // The row's item rides on the image's tag, so code holding only the view can find it.
        holder.light_img.setTag(item);
        // Delete is hidden on every bind, so a recycled view never shows the delete label of the
        // row it showed before.
        holder.tx_delete.setVisibility(View.GONE);
        // Example: at density 2.0 a group row gets 32 px on both sides, and a lamp row gets 96 px
        // on the left, indenting lamps under their group.
        float density = context.getResources().getDisplayMetrics().density;
        if (item.isGroup) {
            holder.light_img.setImageResource(R.mipmap.down_icn);
            tv_name.setTypeface(null, Typeface.BOLD);
            convertView.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        } else {
            holder.light_img.setImageResource(R.mipmap.default_light);
            tv_name.setTypeface(null, Typeface.NORMAL);
            convertView.setPadding((int) (48 * density), 0, (int) (16 * density), 0);
        }

        // Listeners capture this row's item and are replaced on each bind, so a recycled view
        // reports its current row.
        holder.tx_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DragListView.DragListChange listener = getListener(parent);
                if (listener != null) {
                    listener.delect(item);
                }
            }
        });
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DragListView.DragListChange listener = getListener(parent);
                if (listener != null) {
                    listener.resetname(item);
                }
            }
        });
        return convertView;
    }

    /**
     * The listener is looked up at click time, so one set after binding still applies; null when
     * the parent is not a DragListView or has none set.
     */
    private DragListView.DragListChange getListener(ViewGroup parent) {
        if (parent instanceof DragListView) {
            return ((DragListView) parent).getDragListChange();
        }
        return null;
    }
}
