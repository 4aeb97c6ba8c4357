/*
 * Plain holder for one user record; fields are public and unchecked, so any of them may be null.
 * Only six of the eleven fields have getters, and the rest are read directly.
 */
package com.zenratix.dwzs2.Settings;

/**
 * 用户信息 (User/RegUser, User/GetUserInfo 返回的 OBJ)
 */
public class UserInf {
    public String ServerID;
    public String ServerName;
    public String UserCode;
    public String UserName;
    public String IEMI;
    public String Oauth;
    public String TArr;
    public String TArrStr;
    public String AreaArrStr;
    public String Tel;
    public String SSBM;

    public String getUserName() {
        return UserName;
    }

    public String getUserCode() {
        return UserCode;
    }

    public String getServerName() {
        return ServerName;
    }

    public String getTel() {
        return Tel;
    }

    public String getOauth() {
        return Oauth;
    }

    public String getAreaArrStr() {
        return AreaArrStr;
    }
}
