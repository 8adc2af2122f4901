/*
 * Backs a music list view with MediaData entries, some of which are group headers rather than
 * tracks. getView inflates a fresh row on every call. A track uses listitem_music with name,
 * artist and time. A header uses group_header_item showing only its name. Entries are added one at
 * a time and skipped when equal to one already held. getMedia clamps its index into range instead
 * of throwing.
 */
package com.prinonex.drmusic3.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinonex.drmusic3.Data.MediaData;
import com.prinonex.drmusic3.R;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

    private ArrayList<MediaData> mMediaList;

    private LayoutInflater mInflator;

    private Context mContext;

    public MusicListAdapter(Context context) {
        mMediaList = new ArrayList<>();
        mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void addMedia(MediaData media) {
        if (!mMediaList.contains(media)) {
            mMediaList.add(media);
        }
    }

    /**
     * Clamps rather than throws: with 3 entries, position -2 reads index 0 and position 7 reads
     * index 2; on an empty list position ends at -1 but the size check returns null before any
     * get.
     */
    public MediaData getMedia(int position) {

        if(position<0)
            position = 0 ;
        if(position >= mMediaList.size())
            position= mMediaList.size() -1;

        if(mMediaList.size()==0)
            return null;
        else
            return mMediaList.get(position);
    }

    public void clear() {
        mMediaList.clear();
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getMedia, this passes the position straight to ArrayList.get, so an out-of-range
        // position throws.
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MediaData media = mMediaList.get(position);


        Log.i("TAG", "isGroup:" + media.isGroupHeader()+ "-:"+position);
        // A new row is inflated every call and the passed view is ignored, so a recycled header
        // row is never bound to a track or the reverse.
        if(!media.isGroupHeader()) {
            view = mInflator.inflate(R.layout.listitem_music, parent, false);
            TextView mediaName = (TextView) view.findViewById(R.id.tv_music_name);
            TextView mediaArtist = (TextView) view.findViewById(R.id.tv_music_artist);
            TextView mediaTime = (TextView) view.findViewById(R.id.tv_music_time);
            mediaName.setText(media.getName());
            mediaTime.setText(media.getTime());
            // A null artist shows the unknow_artist string resource instead of an empty label.
            if (media.getArtist() != null) {
                mediaArtist.setText(media.getArtist());
            }else{
                mediaArtist.setText(mContext.getString(R.string.unknow_artist));
            }
        }else{
            view = mInflator.inflate(R.layout.group_header_item, parent, false);
            TextView groupName = (TextView) view.findViewById(R.id.header);
            groupName.setText(media.getName());
        }
        return view;
    }

    static class ViewHolder {
        TextView musicName;
        TextView musicArtist;
        TextView musicTime;

        TextView groupName;
    }
}
