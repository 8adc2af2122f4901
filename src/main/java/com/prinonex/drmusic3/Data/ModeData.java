/*
 * Describes one selectable program. It holds a code, a display name, a description, an icon
 * resource id, one of the four type constants and a running time in seconds, all set through plain
 * setters.
 */
package com.prinonex.drmusic3.Data;

/**
 * One program of a mode list. The type constants are also what LogInfo.mode stores.
 */
public class ModeData {

    /**
     * These constants are boxed Integer while type is an int, so comparing getType() with one of
     * them unboxes it and compares the values 1 to 4.
     */
    public static final Integer MUSIC = 1;
    public static final Integer TAPPING = 2;
    public static final Integer RUBBING = 3;
    public static final Integer EMS = 4;

    private int code;
    private String name;
    private String desc;
    /**
     * A resource id, which is zero when it was never set.
     */
    private int iconId;
    private int type;
    // seconds
    private int time;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
