/*
 * Holds six text fields (download path, file name, version name, version code, update message and
 * update time) in a Serializable object, so one instance can travel in an Intent extra or Bundle.
 * Each field starts as an empty string, but the constructor overwrites all six with its arguments,
 * so a null argument is stored as null. The version code is kept as a String, so any numeric
 * comparison must parse it first.
 */
package com.zenratix.dwzs2.Web;

import java.io.Serializable;

public class UniInfo implements Serializable {
    private String DownloadPath = "";
    private String FileName = "";
    private String VersionName = "";
    private String VersionCode = "";
    private String UpdateMsg = "";
    private String UpdateTime = "";

    public UniInfo(String downloadPath, String fileName, String versionName, String versionCode, String updateMsg, String updateTime) {
        DownloadPath = downloadPath;
        FileName = fileName;
        VersionName = versionName;
        VersionCode = versionCode;
        UpdateMsg = updateMsg;
        UpdateTime = updateTime;
    }

    public String getDownloadPath() {
        return DownloadPath;
    }

    public void setDownloadPath(String DownloadPath) {
        this.DownloadPath = DownloadPath;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String VersionName) {
        this.VersionName = VersionName;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String VersionCode) {
        this.VersionCode = VersionCode;
    }

    public String getUpdateMsg() {
        return UpdateMsg;
    }

    public void setUpdateMsg(String UpdateMsg) {
        this.UpdateMsg = UpdateMsg;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }
}
