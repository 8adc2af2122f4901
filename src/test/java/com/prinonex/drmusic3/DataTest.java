/*
 * Exercises the two database helpers directly on the application context: MusicDBInfo for session
 * logs and MusicDBDevice for known devices. The log test covers newest-first order, the time
 * filter, the body-measure update, the plain update and deletion. The device test checks that one
 * address keeps one row, and that a delete only matches a row by its identity.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;

import android.content.Context;

import com.prinonex.drmusic3.Data.DeviceInfo;
import com.prinonex.drmusic3.Data.LogInfo;
import com.prinonex.drmusic3.Data.ModeData;
import com.prinonex.drmusic3.Data.MusicDBDevice;
import com.prinonex.drmusic3.Data.MusicDBInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Stored logs and devices through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A music-mode log at level 3 with the given detail and time in seconds. OperationTest reuses
     * it to fill the log screen.
     */
    static LogInfo log(String detail, int time) {
        LogInfo log = new LogInfo();
        log.setModeName("Music mode");
        log.setModeDetail(detail);
        log.setLevel(3);
        log.setTime(time);
        log.setMode(ModeData.MUSIC);
        return log;
    }

    @Test
    public void logsNewestFirstFilteredUpdatedAndDeleted() throws InterruptedException {
        MusicDBInfo db = new MusicDBInfo(context);
        LogInfo older = log("older", 60);
        db.insertItem(older);
        // Spaces the inserts more than a second apart, so that "newer" has a later stored time to
        // sort first by.
        Thread.sleep(1100);
        LogInfo newer = log("newer", 61);
        db.insertItem(newer);

        ArrayList<LogInfo> rows = new ArrayList<>();
        assertEquals(2, db.selectAllItem(rows));
        assertEquals("newer", rows.get(0).getModeDetail());
        rows.clear();
        // With 60 as the bound only "newer" (time 61) is returned, so the filter keeps times above
        // 60, not equal to it.
        assertEquals(1, db.selectAllItemWhereTime(rows, 60));
        assertEquals("newer", rows.get(0).getModeDetail());

        newer.setMeasureBefore(512);
        newer.setMeasureAfter(498);
        // Only the two measures are written here. The later select still shows level 3, so
        // updateMeasureBody leaves the level alone.
        db.updateMeasureBody(newer);
        older.setLevel(9);
        db.updateItem(older);
        // The level-9 update to "older" cannot be seen afterwards because this delete removes that
        // row.
        db.deleteItem(older);
        rows.clear();
        db.selectAllItem(rows);
        assertEquals(1, rows.size());
        assertEquals(512, rows.get(0).getMeasureBefore().intValue());
        assertEquals(498, rows.get(0).getMeasureAfter().intValue());
        assertEquals(3, rows.get(0).getLevel().intValue());
    }

    @Test
    public void devicesKeepOneRowPerAddress() {
        MusicDBDevice db = new MusicDBDevice(context);
        DeviceInfo device = new DeviceInfo();
        device.setModel("Dr.MUSIC3");
        device.setSerial("S1");
        device.setHardware("1.0");
        device.setFirmware("1.0");
        device.setSoftware("N/A");
        device.setManufacturer("maker");
        device.setName("Dr.MUSIC3");
        device.setAddress("00:11:22:33:44:55");
        db.insertItem(device);
        device.setName("again");
        // A second insert with the same address is kept out. The stored row keeps its first name,
        // "Dr.MUSIC3", not "again".
        db.insertItem(device);

        ArrayList<DeviceInfo> rows = new ArrayList<>();
        assertEquals(1, db.selectAllItem(rows));
        assertEquals("Dr.MUSIC3", rows.get(0).getName());

        DeviceInfo stored = rows.get(0);
        stored.setFirmware("2.0");
        db.updateItem(stored);
        // With its identity set to null this delete removes nothing, which the next select proves
        // by still finding the row.
        device.setIdentity(null);
        db.deleteItem(device);
        rows.clear();
        db.selectAllItem(rows);
        // updateItem on the selected row, which carries its stored identity, has saved the new
        // firmware.
        assertEquals("2.0", rows.get(0).getFirmware());

        // Deleting the selected row, which has its identity, empties the table, so select returns
        // 0.
        db.deleteItem(stored);
        rows.clear();
        assertEquals(0, db.selectAllItem(rows));
    }
}
