/*
 * Serializable value holder for one location record: address, latitude, longitude, time and a
 * location type string, each with a getter and setter.
 */
package com.zenratix.dwzs2.ZNKQ;

import java.io.Serializable;
import java.util.Date;

public class ZNKQInfo implements Serializable {
    private String Address;
    private double Latitude;
    private double Longitude;
    private Date Time;
    private String LocType;

    /**
     * Leaves the strings and Time null and both coordinates 0.0 until setters run.
     */
    public ZNKQInfo() {
    }

    /**
     * The Date is stored by reference, so later changes to the caller's Date object show here too.
     */
    public ZNKQInfo(String Address, double Latitude, double Longitude, Date Time, String LocType) {
        this.Address = Address;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Time = Time;
        this.LocType = LocType;
    }

    public String getLocType() {
        return LocType;
    }

    public void setLocType(String locType) {
        LocType = locType;
    }

    /**
     * Returns the stored Date object itself.
     */
    public Date getTime() {
        return Time;
    }

    public void setTime(Date time) {
        Time = time;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAddress() {
        return Address;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
