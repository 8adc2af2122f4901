/*
 * Fills list adapters with fixed data for the screens: three methods each rebuild a
 * ModeListAdapter with four preset modes of one type, and two methods append MediaData rows to a
 * MusicListAdapter. The mode builders clear the adapter first and call notifyDataSetChanged last,
 * so a repeated call still shows the same four rows. The media builders neither clear nor notify.
 * Each one appends a group header and then its rows, so the caller decides the order of the groups
 * and when to refresh. Sample rows point at bundled raw resources, while device rows come from a
 * MediaStore audio query filtered by length.
 */
package com.prinonex.drmusic3.Data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.prinonex.drmusic3.Adapter.ModeListAdapter;
import com.prinonex.drmusic3.Adapter.MusicListAdapter;
import com.prinonex.drmusic3.R;
import com.prinonex.drmusic3.cmn.Util;

/*
create mode list, or media list data
*/
public class CreateModeProgram {

    private static final String TAG = "CreateModeProgram";

    private static final boolean D = true;

    /*
    create tap mode list
    */
    public static void createTappingModeList(Context context,
                                             ModeListAdapter mModeListAdapter) {

        // This is 1200 (20 * 60 * 1), shared by all four tapping modes; the rubbing and EMS
        // builders use the same value.
        final int Time = 20 * 60 * 1;
        // Clearing first keeps the list at exactly these four rows however often the screen
        // rebuilds it.
        mModeListAdapter.clear();

        /*
        tap all
        */
        ModeData obj01 = new ModeData();
        // Codes 1 to 4 belong to tapping, 5 to 8 to rubbing and 11 to 14 to EMS, so a code alone
        // tells which builder made a ModeData.
        obj01.setCode(1);
        obj01.setName(context.getString(R.string.tapping_all));
        obj01.setDesc(context.getString(R.string.tapping_all_desc));
        obj01.setIconId(R.drawable.program_t_01);
        obj01.setType(ModeData.TAPPING);
        obj01.setTime(Time);
        mModeListAdapter.addModeData(obj01);

        /*
        tap concentrated
        */
        ModeData obj02 = new ModeData();
        obj02.setCode(2);
        obj02.setName(context.getString(R.string.tapping_concent));
        obj02.setDesc(context.getString(R.string.tapping_concent_desc));
        obj02.setIconId(R.drawable.program_t_02);
        obj02.setType(ModeData.TAPPING);
        obj02.setTime(Time);
        mModeListAdapter.addModeData(obj02);

        /*
        tap soft
        */
        ModeData obj03 = new ModeData();
        obj03.setCode(3);
        obj03.setName(context.getString(R.string.tapping_soft));
        obj03.setDesc(context.getString(R.string.tapping_soft_desc));
        obj03.setIconId(R.drawable.program_t_03);
        obj03.setType(ModeData.TAPPING);
        obj03.setTime(Time);
        mModeListAdapter.addModeData(obj03);

        /*
        tap wave
        */
        ModeData obj04 = new ModeData();
        obj04.setCode(4);
        obj04.setName(context.getString(R.string.tapping_wave));
        obj04.setDesc(context.getString(R.string.tapping_wave_desc));
        obj04.setIconId(R.drawable.program_t_04);
        obj04.setType(ModeData.TAPPING);
        obj04.setTime(Time);
        mModeListAdapter.addModeData(obj04);

        // Runs once after all four adds, so the attached view redraws a single time.
        mModeListAdapter.notifyDataSetChanged();
    }//createTappingModeList

    /*
    create Rub mode list
    */
    public static void createRubbingModeList(Context context,
                                             ModeListAdapter mModeListAdapter) {

        final int Time = 20 * 60 * 1;
        mModeListAdapter.clear();

        /*
        rub all
        */
        ModeData obj06 = new ModeData();
        // Rubbing continues the numbering at 5 rather than restarting at 1, which keeps its codes
        // distinct from the tapping list.
        obj06.setCode(5);
        obj06.setName(context.getString(R.string.rubbing_all));
        obj06.setDesc(context.getString(R.string.rubbing_all_desc));
        obj06.setIconId(R.drawable.program_r_01);
        obj06.setType(ModeData.RUBBING);
        obj06.setTime(Time);
        mModeListAdapter.addModeData(obj06);

        /*
        rub concentrated
        */
        ModeData obj07 = new ModeData();
        obj07.setCode(6);
        obj07.setName(context.getString(R.string.rubbing_concent));
        obj07.setDesc(context.getString(R.string.rubbing_concent_desc));
        obj07.setIconId(R.drawable.program_r_02);
        obj07.setType(ModeData.RUBBING);
        obj07.setTime(Time);
        mModeListAdapter.addModeData(obj07);

        /*
        rub soft
        */
        ModeData obj08 = new ModeData();
        obj08.setCode(7);
        obj08.setName(context.getString(R.string.rubbing_soft));
        obj08.setDesc(context.getString(R.string.rubbing_soft_desc));
        obj08.setIconId(R.drawable.program_r_03);
        obj08.setType(ModeData.RUBBING);
        obj08.setTime(Time);
        mModeListAdapter.addModeData(obj08);

        /*
        rub wave
        */
        ModeData obj09 = new ModeData();
        obj09.setCode(8);
        obj09.setName(context.getString(R.string.rubbing_wave));
        obj09.setDesc(context.getString(R.string.rubbing_wave_desc));
        obj09.setIconId(R.drawable.program_r_04);
        obj09.setType(ModeData.RUBBING);
        obj09.setTime(Time);
        mModeListAdapter.addModeData(obj09);

        mModeListAdapter.notifyDataSetChanged();
    }//createRubbingModeList

    /*
    create EMS mode list
    */
    public static void createEMSModeList(Context context,
                                         ModeListAdapter mModeListAdapter) {

        final int Time = 20 * 60 * 1;
        mModeListAdapter.clear();

        /*
        EMS all
        */
        ModeData obj06 = new ModeData();
        // EMS codes start at 11, leaving 9 and 10 unused by any builder here.
        obj06.setCode(11);
        obj06.setName(context.getString(R.string.ems_all));
        obj06.setDesc(context.getString(R.string.ems_all_desc));
        obj06.setIconId(R.drawable.program_e_01);
        obj06.setType(ModeData.EMS);
        obj06.setTime(Time);
        mModeListAdapter.addModeData(obj06);

        /*
        EMS concentrated
        */
        ModeData obj07 = new ModeData();
        obj07.setCode(12);
        obj07.setName(context.getString(R.string.ems_concent));
        obj07.setDesc(context.getString(R.string.ems_concent_desc));
        obj07.setIconId(R.drawable.program_e_02);
        obj07.setType(ModeData.EMS);
        obj07.setTime(Time);
        mModeListAdapter.addModeData(obj07);

        /*
        EMS soft
        */
        ModeData obj08 = new ModeData();
        obj08.setCode(13);
        obj08.setName(context.getString(R.string.ems_soft));
        obj08.setDesc(context.getString(R.string.ems_soft_desc));
        obj08.setIconId(R.drawable.program_e_03);
        obj08.setType(ModeData.EMS);
        obj08.setTime(Time);
        mModeListAdapter.addModeData(obj08);

        /*
        EMS wave
        */
        ModeData obj09 = new ModeData();
        obj09.setCode(14);
        obj09.setName(context.getString(R.string.ems_wave));
        obj09.setDesc(context.getString(R.string.ems_wave_desc));
        obj09.setIconId(R.drawable.program_e_04);
        obj09.setType(ModeData.EMS);
        obj09.setTime(Time);
        mModeListAdapter.addModeData(obj09);

        mModeListAdapter.notifyDataSetChanged();
    }//createEMSModeList

    /*
    create sample music list
    */
    public static void createSampleMediaList(Context context,
                                             MusicListAdapter mMusicListAdapter) {
        final String Prx = ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getPackageName() + "/";

        // The header row carries only a name and the group flag; it is added first so the demo
        // tracks appear beneath it.
        MediaData mdObjHeader = new MediaData();
        mdObjHeader.setName(context.getString(R.string.demo_media));
        mdObjHeader.setIsGroupHeader(true);
        mMusicListAdapter.addMedia(mdObjHeader);

        MediaData mdObj = new MediaData();
        mdObj.setName(context.getString(R.string.demo_1));
        String uri = Prx + "raw/demosong";
        mdObj.setPath(uri);
        mdObj.setArtist(context.getString(R.string.unknow_artist));
        // 94000 goes through the same Util.changeSecToSeek conversion as the MediaStore DURATION
        // values in createMediaList, and is given in the same unit as those values.
        mdObj.setTime(Util.changeSecToSeek(94000));
        mdObj.setType(MediaData.DEMO);
        mdObj.setIsGroupHeader(false);
        mMusicListAdapter.addMedia(mdObj);

        MediaData mdObj2 = new MediaData();
        mdObj2.setName(context.getString(R.string.demo_2));
        uri = Prx + "raw/demosong2";
        mdObj2.setPath(uri);
        mdObj2.setArtist(context.getString(R.string.unknow_artist));
        mdObj2.setTime(Util.changeSecToSeek(95000));
        mdObj2.setType(MediaData.DEMO);
        mdObj2.setIsGroupHeader(false);
        mMusicListAdapter.addMedia(mdObj2);

    }//createSampleMediaList

    /*
    create media list
    */
    public static void createMediaList(Context context,
                                       MusicListAdapter mMusicListAdapter) {

        Log.i(TAG, "createMediaList");

        // The header is added before the query, so the saved-media group shows even when the query
        // fails or finds no audio.
        MediaData mdObjHeader = new MediaData();
        mdObjHeader.setName(context.getString(R.string.save_media));
        mdObjHeader.setIsGroupHeader(true);
        mMusicListAdapter.addMedia(mdObjHeader);

        ContentResolver contentResolver = context.getContentResolver() ;
        //retrieve audio list
        Cursor mediaCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // A null projection returns every column, and the indices below are looked up by name, so
        // the column order of the result does not matter. A null cursor means the query could not
        // run, and only a log line results.
        if (mediaCursor == null) {
            Log.i(TAG, "Cursor.query Error");
        } else if (mediaCursor.moveToFirst()) {
            Log.i(TAG, "Media count:" + mediaCursor.getCount());
            // Column indices are read once, outside the loop, since they are the same for every
            // row.
            int titleColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int durationColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int nameColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int artistColumn = mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            do {
                // MediaStore durations are in milliseconds. Both bounds below are strict: a
                // three-minute track (180000) is listed, while tracks of exactly 60000 or 600000
                // are left out.
                int duration = mediaCursor.getInt(durationColumn);

                // only tracks longer than 1 minute and shorter than 10 minutes
                if(duration>1000*60*1 && duration<1000*60*10) {
                    MediaData mdObj = new MediaData();
                    mdObj.setName(mediaCursor.getString(titleColumn));
                    // The DATA column holds the file path, which becomes the row's path, as the
                    // resource URI does for the demo rows.
                    mdObj.setPath(mediaCursor.getString(nameColumn));
                    mdObj.setArtist(mediaCursor.getString(artistColumn));
                    mdObj.setTime(Util.changeSecToSeek(duration));
                    mdObj.setType(MediaData.AUDIO);
                    mdObj.setIsGroupHeader(false);
                    mMusicListAdapter.addMedia(mdObj);
                }

            }while (mediaCursor.moveToNext());

        }else{
            Log.i(TAG, "mediaCursor empty");
        }
        // Closed on both the rows branch and the empty branch; the null branch has nothing to
        // close.
        if( mediaCursor != null ) {
            mediaCursor.close();
        }

    }//createMediaList

}
