/*
 * Lists stored session records and lets the user delete some of them. In onResume the activity
 * reloads all rows from MusicDBInfo into the list object the adapter already holds, then resizes
 * the adapter's per-row check flags to match. The delete action toggles a checkbox mode; while it
 * is on, row taps flip check flags. A second delete press either hides the checkboxes or, if rows
 * are checked, asks for confirmation before removing them from both the list and the database. The
 * adapter also keeps a separate copy of the rows for text filtering.
 */
package com.prinonex.drmusic3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinonex.drmusic3.Data.LogInfo;
import com.prinonex.drmusic3.Data.ModeData;
import com.prinonex.drmusic3.Data.MusicDBInfo;
import com.prinonex.drmusic3.cmn.Util;

import java.util.ArrayList;
import java.util.Locale;

public class LogActivity extends AppCompatActivity implements OnItemClickListener {

    private ListView mListView;
    private ListAdapter mAdapter;
    /**
     * Database helper kept for the activity's lifetime and reused by every onResume reload.
     */
    private MusicDBInfo mDBi = null;
    private static final String TAG = "LogActivity";
    private static final boolean D = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 状态栏设为全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        setupActionBar();

        // Starts empty; the real rows arrive in onResume, which runs after onCreate.
        ArrayList<LogInfo> infoList = new ArrayList<LogInfo>();
        mDBi = new MusicDBInfo(this);

        mListView = (ListView) findViewById(R.id.log_list);
        mAdapter = new ListAdapter(LogActivity.this,infoList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume()
    {
        // Works on the adapter's own list instance rather than a new one, so clearing and
        // refilling it here changes what the adapter shows without setting a new adapter.
        ArrayList<LogInfo> infoList = mAdapter.getmList();
        infoList.clear();
        mDBi.selectAllItem(infoList);

        mAdapter.changeOrigList(infoList);
        // The flag array is rebuilt to the new row count with every entry false, e.g. 5 rows give
        // five unchecked flags, so position-based access in onItemClick and getView stays in
        // range.
        mAdapter.resetCheckedConfirm(infoList.size());
        mAdapter.notifyDataSetChanged();

        if (D) Log.i(TAG, "list_size:" + infoList.size());

        super.onResume();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.record));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_log_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res=true;
        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_del) {
            // The first press turns checkbox mode on. A press while the mode is on ends it, going
            // through the confirmation dialog only when at least one row is checked.
            boolean result = mAdapter.getShowCheckBox();
            
            if (result) {
                ArrayList<LogInfo> checkIdxList = mAdapter.getChecked();
                if (checkIdxList.size() > 0){
                    DialogListView(getString(R.string.log_delete), getString(R.string.log_delete_item), checkIdxList);
                } else {
                    mAdapter.setShowCheckBox(false);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mAdapter.setShowCheckBox(true);
                mAdapter.notifyDataSetChanged();
            }


        } else if (id == android.R.id.home) {
            Log.i(TAG, "action_settings");
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /*
    * リスト選択時の動作
    */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps toggle selection only in checkbox mode; otherwise they do nothing.
        boolean res = mAdapter.getShowCheckBox();
        if (res) {
            mAdapter.setChecked(position);
            mAdapter.notifyDataSetChanged();
        }
    }


    /*
    * 確認ダイアログ表示
    */
    private void DialogListView(String msg, String title, final ArrayList<LogInfo> checkIdxList){
        // Both dialog buttons clear every check flag and leave checkbox mode; only the positive
        // one deletes.
        AlertDialog.Builder alert = new AlertDialog.Builder( this );

        //OKボタンの処理
        alert.setPositiveButton( this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "getCheckedSize:" + checkIdxList.size());

                // 更新listVIEW
                ArrayList<LogInfo> orgList = mAdapter.getmList();
                // Deletion uses its own helper, opened on the base context and closed after the
                // loop, separate from mDBi.
                MusicDBInfo MdbI = new MusicDBInfo(LogActivity.this.getBaseContext());
                for (int i = 0; i < checkIdxList.size(); i++) {
                    LogInfo obj = checkIdxList.get(i);
                    // Removal matches by object against the adapter list, so the same LogInfo
                    // instances returned by getChecked are found here.
                    orgList.remove(obj);
                    MdbI.deleteItem(obj);
                }
                MdbI.close();

                // The flag array keeps its old length until the next onResume. Clearing every flag
                // stops getChecked and getView from reading a stale selection against the
                // shortened list.
                mAdapter.setAllChecked(false);
                mAdapter.setShowCheckBox(false);
                mAdapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        } );

        //cancelボタンの処理
        alert.setNegativeButton( this.getString(R.string.cancel) , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAdapter.setAllChecked(false);
                mAdapter.setShowCheckBox(false);
                mAdapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        } );
        alert.setTitle(title);
        alert.setMessage(msg);

        alert.show();

    }

    /**
     * Adapter over the record list. mList is what the view shows, mOriList is a snapshot that
     * filter draws from, and isCheckedConfirm holds one selection flag per row position.
     */
    public class ListAdapter extends BaseAdapter {
        private static final String TAG = "ListAdapter";
        private static final boolean D = true;
        private final LayoutInflater mInflater;
        private ArrayList<LogInfo> mList;
        private ArrayList<LogInfo> mOriList;
        private Context mContext;
        private boolean[] isCheckedConfirm;
        private boolean mShowCheckBox = false;

        private class ViewHolder {
            TextView tv_mode_name;
            TextView tv_mode_detail;
            TextView tv_level;
            TextView tv_time;
            ImageView iv_mode_icon;
            CheckBox cbDel;
        }

        public ListAdapter(Context context, ArrayList<LogInfo> dataList) {
            mContext = context;
            // mList keeps the caller's list reference, which onResume relies on. mOriList gets a
            // separate copy so that filter can clear mList without losing rows.
            mList = dataList;
            mInflater = LayoutInflater.from(context);
            mOriList = new ArrayList<LogInfo>();
            mOriList.addAll(dataList);

            isCheckedConfirm = new boolean[dataList.size()];
        }

        public void resetCheckedConfirm(int size)
        {
            isCheckedConfirm = new boolean[size];
        }

        public void setAllChecked(boolean isChecked) {
            int tempSize = isCheckedConfirm.length;
            for (int i = 0; i < tempSize; i++) {
                isCheckedConfirm[i] = isChecked;
            }
        }

        public void setChecked(int position) {
            // Flips the flag at a row position; position must be below the array length set by the
            // last resize.
            isCheckedConfirm[position] = !isCheckedConfirm[position];
        }

        public ArrayList<LogInfo> getChecked() {
            int tempSize = isCheckedConfirm.length;
            ArrayList<LogInfo> checkedList = new ArrayList<LogInfo>();

            // Walks the flags in position order and collects the matching rows, so the result
            // follows list order; e.g. flags [false, true, true] return rows 1 and 2.
            for (int i = 0; i < tempSize; i++) {
                if (isCheckedConfirm[i])
                    checkedList.add(mList.get(i));
            }

            return checkedList;
        }

        public void setShowCheckBox(boolean checked) {
            mShowCheckBox = checked;
        }

        public boolean getShowCheckBox() {
            return mShowCheckBox;
        }

        public ArrayList<LogInfo> getmList() {
            return mList;
        }

        /**
         * Copies the rows in, so clearing the passed list later does not empty the snapshot.
         */
        public void changeOrigList(ArrayList<LogInfo> list) {
            mOriList.clear();
            mOriList.addAll(list);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is given, and its child
            // views are cached in a ViewHolder tag to skip repeated lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();

                holder.tv_mode_name = (TextView) convertView.findViewById(R.id.tv_mode_name);
                holder.tv_mode_detail = (TextView) convertView.findViewById(R.id.tv_mode_detail);
                holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_music_time);
                holder.iv_mode_icon = (ImageView) convertView.findViewById(R.id.iv_mode_icon);
                holder.cbDel = (CheckBox) convertView.findViewById(R.id.cb_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //  checkboxes
            holder.cbDel.setClickable(false);
            holder.cbDel.setFocusable(false);

            if (mList.size() <= 0) {
                holder.tv_mode_name.setText("No Data");

            } else {
                LogInfo obj = mList.get(position);
                holder.tv_mode_name.setText(obj.getModeName());
                holder.tv_mode_detail.setText(obj.getModeDetail());
                holder.tv_level.setText(obj.getLevel().toString());
                // The stored time is treated as seconds and formatted for display by Util.
                holder.tv_time.setText(Util.changeSecToString(obj.getTime().intValue()));
                // The icon colour depends on the record's mode, and each mode constant maps to one
                // bar image.
                if (obj.getMode().equals(ModeData.MUSIC))
                    holder.iv_mode_icon.setImageResource(R.drawable.list_bar_orange);
                if (obj.getMode().equals(ModeData.TAPPING))
                    holder.iv_mode_icon.setImageResource(R.drawable.list_bar_purple);
                if (obj.getMode().equals(ModeData.RUBBING))
                    holder.iv_mode_icon.setImageResource(R.drawable.list_bar_green);

                holder.cbDel.setChecked(isCheckedConfirm[position]);
            }


            // Visibility is set on every bind, so recycled rows follow the current mode.
            if (mShowCheckBox) {
                holder.cbDel.setVisibility(View.VISIBLE);
            } else {
                holder.cbDel.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void filter(String charText) {
            // The query and names are lower-cased with the default locale, making the match
            // case-insensitive; e.g. "AB" matches a name containing "ab".
            charText = charText.toLowerCase(Locale.getDefault());
            mList.clear();
            // An empty query restores every row from the snapshot.
            if (charText.length() == 0) {
                mList.addAll(mOriList);
            } else {
                for (LogInfo obj : mOriList) {
                    if (obj.getModeName().toLowerCase(Locale.getDefault()).contains(charText) || obj.getModeName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mList.add(obj);
                    }
                }
            }

            // Refreshes the list view after mList has been rebuilt.
            notifyDataSetChanged();
        }

    }

}
