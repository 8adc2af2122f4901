/*
 * Plain holder for one device's identity, its Device Information strings and a creation time, one
 * instance per table row. Every field starts as null and changes only through its setter. No
 * setter checks or trims its value.
 */
package com.prinonex.drmusic3.Data;

import java.util.Date;

/**
 * One row of the DeviceInfo table, and the connected device's information.
 */
public class DeviceInfo {

    /**
     * A boxed Integer, so it stays null until set, where an int would default to 0.
     */
    private Integer identity;
    private String name;
    private String address;
    /**
     * The strings from model through manufacturer are stored exactly as given; an unset one reads
     * back as null, not as an empty string.
     */
    private String model;
    private String serial;
    private String hardware;
    private String firmware;
    private String software;
    private String manufacturer;
    /**
     * Date is mutable, and getCreateTime returns the held instance itself, so a caller that
     * changes it changes this row as well.
     */
    private Date createTime;

    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
