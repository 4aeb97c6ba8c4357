/*
 * Holds one check-in record: user code and name, address, latitude and longitude as strings, date,
 * note, a photo array and a photo count. The check-in screen fills it through setters, with user
 * and location on every successful fix and date and note at submit. It then turns the record into
 * JSON with Gson, whose default naming uses these field names as the keys.
 */
package com.zenratix.dwzs2.QD;

import java.io.Serializable;

public class LocInfo implements Serializable {
    private String UserCode;
    private String UserName;
    private String LocAddress;
    private String LocLatitude;
    private String LocLongitude;
    private String LocDate;
    private String LocContent;
    private String[] PhotoArr;
    /**
     * PhotoNum starts as an empty string, while every other field stays null until set.
     */
    private String PhotoNum = "";

    public LocInfo() {
    }

    /**
     * Parameter order puts locContent before locDate, the reverse of the field order; passing them
     * in field order swaps the note and the date.
     */
    public LocInfo(String userCode, String userName, String locAddress, String locLatitude, String locLongitude, String locContent, String locDate) {
        UserCode = userCode;
        UserName = userName;
        LocAddress = locAddress;
        LocLatitude = locLatitude;
        LocLongitude = locLongitude;
        LocDate = locDate;
        LocContent = locContent;
    }

    public String getLocDate() {
        return LocDate;
    }

    public String getLocAddress() {
        return LocAddress;
    }

    public String getLocContent() {
        return LocContent;
    }

    public String getLocLatitude() {
        return LocLatitude;
    }

    public String getLocLongitude() {
        return LocLongitude;
    }

    public String getUserCode() {
        return UserCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public void setLocAddress(String locAddress) {
        LocAddress = locAddress;
    }

    public void setLocContent(String locContent) {
        LocContent = locContent;
    }

    /**
     * Only delegates to Object.equals, so two records are equal only when they are the same
     * instance.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public void setLocDate(String locDate) {
        LocDate = locDate;
    }

    public void setLocLatitude(String locLatitude) {
        LocLatitude = locLatitude;
    }

    public void setLocLongitude(String locLongitude) {
        LocLongitude = locLongitude;
    }

    public String[] getPhotoArr() {
        return PhotoArr;
    }

    public void setPhotoArr(String[] photoArr) {
        PhotoArr = photoArr;
    }

    public String getPhotoNum() {
        return PhotoNum;
    }

    public void setPhotoNum(String photoNum) {
        PhotoNum = photoNum;
    }
}
