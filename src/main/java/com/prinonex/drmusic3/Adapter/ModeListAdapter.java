/*
 * Backs a list view with ModeData entries and draws each one as a listitem_mode row showing a
 * name, a description, an icon and a time. Rows are recycled, and a ViewHolder stored in each
 * row's tag keeps its four child views so a reused row skips the lookups. Entries are added one at
 * a time. An entry equal to one already held is skipped. clear empties the list.
 */
package com.prinonex.drmusic3.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonex.drmusic3.Data.ModeData;
import com.prinonex.drmusic3.R;
import com.prinonex.drmusic3.cmn.Util;

import java.util.ArrayList;

public class ModeListAdapter extends BaseAdapter {
    private static final String TAG = "ModeListAdapter";
    private static final boolean D = true;

    private LayoutInflater mInflator;

    private ArrayList<ModeData> mModeList;

    public ModeListAdapter(Context context) {
        this.mModeList = new ArrayList<>();
        mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside 0..size-1, with no
     * clamping.
     */
    public ModeData getModeData(int index) {
        return mModeList.get(index);
    }

    public void addModeData(ModeData mode) {
        // contains compares with ModeData.equals in a linear scan, so a duplicate by that
        // definition is silently dropped and the first copy keeps its position.
        if (!mModeList.contains(mode)) {
            mModeList.add(mode);
        }
    }

    public void clear(){
        mModeList.clear();
    }

    @Override
    public int getCount() {
        return mModeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries are cleared and re-added.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means the list has no row to recycle, so one is inflated and its holder
        // attached; a recycled row must have come from this method so its tag holds a ViewHolder.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_mode, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name =  view.findViewById(R.id.mode_name);
            viewHolder.desc =  view.findViewById(R.id.mode_desc);
            viewHolder.icon = view.findViewById(R.id.iv_icon);
            viewHolder.time = view.findViewById(R.id.mode_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ModeData mode = mModeList.get(position);

        viewHolder.name.setText(mode.getName());
        viewHolder.desc.setText(mode.getDesc());
        viewHolder.icon.setImageResource(mode.getIconId());
        // The mode's time is formatted by Util.changeSecToString before it is shown.
        String timeStr = Util.changeSecToString(mode.getTime());
        viewHolder.time.setText(timeStr);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView desc;
        ImageView icon;
        TextView time;
    }
}
