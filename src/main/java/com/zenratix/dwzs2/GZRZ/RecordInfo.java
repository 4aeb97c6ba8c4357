/*
 * Holds one work log record that is read from and written to JSON with Gson; with a default Gson,
 * the JSON keys match these capitalized field names. String fields start as empty strings. A
 * record built with the no-arg constructor, which Gson uses, therefore reports "" rather than null
 * for keys missing from the JSON. PhotoArr has no default and stays null when absent.
 */
package com.zenratix.dwzs2.GZRZ;

/**
 * 工作记录Model
 */
public class RecordInfo {
    private String LID = "";
    private String UserName = "";
    private String LogDate = "";
    private String LogLoc = "";
    private String LogContent = "";
    /**
     * Photo count kept as text. Callers treat "" as no photos and otherwise parse it with
     * Integer.parseInt.
     */
    private String PhotoNum = "";
    /**
     * Photo paths that callers prefix with the application's Base string; the list row uses entry
     * 0 as its thumbnail.
     */
    private String[] PhotoArr;

    public RecordInfo() {
    }

    public RecordInfo(String LID, String userName, String logDate, String logLoc, String logContent, String photoNum, String[] photoArr) {
        this.LID = LID;
        UserName = userName;
        LogDate = logDate;
        LogLoc = logLoc;
        this.LogContent = logContent;
        PhotoNum = photoNum;
        PhotoArr = photoArr;
    }

    public String getLID() {
        return LID;
    }

    public void setLID(String LID) {
        this.LID = LID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getLogDate() {
        return LogDate;
    }

    public void setLogDate(String logDate) {
        LogDate = logDate;
    }

    public String getLogLoc() {
        return LogLoc;
    }

    public void setLogLoc(String logLoc) {
        LogLoc = logLoc;
    }

    public String getLogContent() {
        return LogContent;
    }

    public void setLogContent(String logContent) {
        this.LogContent = logContent;
    }

    public String getPhotoNum() {
        return PhotoNum;
    }

    public void setPhotoNum(String photoNum) {
        PhotoNum = photoNum;
    }

    public String[] getPhotoArr() {
        return PhotoArr;
    }

    public void setPhotoArr(String[] photoArr) {
        PhotoArr = photoArr;
    }
}
