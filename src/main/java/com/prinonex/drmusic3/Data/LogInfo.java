/*
 * Serializable record for one session log. Its TABLE and KEY_ constants name the table and columns
 * that MusicDBHelper creates and that MusicDBInfo reads and writes, so renaming a constant changes
 * the SQL on both sides.
 */
package com.prinonex.drmusic3.Data;

import java.io.Serializable;
import java.util.Date;

public class LogInfo implements Serializable {


    //Table Definition
    public static final String TABLE = "LogInfo";
    // Label Table Columns names
    public static final String KEY_modeName = "modeName";
    public static final String KEY_modeDetail = "modeDetail";
    public static final String KEY_level = "level";
    public static final String KEY_time = "time";
    public static final String KEY_mode = "mode";
    /**
     * Names the autoincrement primary key; updates and deletes in MusicDBInfo match rows on it.
     */
    public static final String KEY_identity = "identity";
    /**
     * Stored as text in the yyyy-MM-dd HH:mm:ss form, which sorts in time order, so a descending
     * sort on this column lists the newest rows first.
     */
    public static final String KEY_createTime = "createTime";

    // 身体部位
    public static final String KEY_bodyPart = "bodyPart";
    // 使用方法
    public static final String KEY_measureMethod = "measureMethod";
    // 測定前(mmHG)
    public static final String KEY_measureBefore = "measureBefore";
    // 測定後(mmHG)
    public static final String KEY_measureAfter = "measureAfter";

    private String modeName;
    private String modeDetail;
    private Integer level;
    private Integer time;
    private Integer mode;
    /**
     * Set by MusicDBInfo.insertItem to the new row id (-1 when the insert fails) and used as the
     * key for later updates and deletes.
     */
    private Integer identity;
    /**
     * Filled only when rows are read back, because MusicDBInfo.insertItem stamps the current time
     * itself and ignores this field. The four measurement fields after it start at 0 rather than
     * null, so their NOT NULL columns get a value even if they are never set.
     */
    private Date createTime;

    // 身体部位
    private Integer bodyPart = 0;
    // 使用方法
    private Integer measureMethod = 0;
    // 測定前(mmHG)
    private Integer measureBefore = 0;
    // 測定後(mmHG)
    private Integer measureAfter = 0;

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getModeDetail() {
        return modeDetail;
    }

    public void setModeDetail(String modeDetail) {
        this.modeDetail = modeDetail;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }


    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }


    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(Integer bodyPart) {
        this.bodyPart = bodyPart;
    }

    public Integer getMeasureMethod() {
        return measureMethod;
    }

    public void setMeasureMethod(Integer measureMethod) {
        this.measureMethod = measureMethod;
    }

    public Integer getMeasureBefore() {
        return measureBefore;
    }

    public void setMeasureBefore(Integer measureBefore) {
        this.measureBefore = measureBefore;
    }

    public Integer getMeasureAfter() {
        return measureAfter;
    }

    public void setMeasureAfter(Integer measureAfter) {
        this.measureAfter = measureAfter;
    }
}
