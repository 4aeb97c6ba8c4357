/*
 * Plain data holder for a child row of a multi-level list, extending MultiLevelModel without a
 * type argument. It has eleven string fields, all set together by the constructor and exposed
 * through getter and setter pairs. The flag b is read and written through isSignedIn and
 * setSignedIn rather than under its own name.
 */
package com.zenratix.dwzs2.GZRZ;

import com.lijianxun.multilevellist.model.MultiLevelModel;

public class MemberNode extends MultiLevelModel{
    private String AreaArrStr;
    private String IEMI;
    private String Oauth;
    private String ServerID;
    private String ServerName;
    private String SSBM;
    private String TArr;
    private String TArrStr;
    private String Tel;
    private String UserCode;
    private String UserName;
    /**
     * Whether the member has signed in; Gson writes it under the key "b".
     * The false default is always overwritten by the constructor argument.
     */
    private boolean b = false;

    /**
     * The parameter order differs from the field order: ServerID, ServerName, UserCode and
     * UserName come first, and b comes last. All parameters except b are strings, so swapping two
     * of them still compiles and silently stores values in the wrong fields.
     */
    public MemberNode (String ServerID, String ServerName, String UserCode, String UserName,
                      String IEMI, String Oauth, String TArr, String TArrStr, String AreaArrStr,
                      String Tel, String SSBM, boolean b)
    {
        this.ServerID = ServerID;
        this.ServerName = ServerName;
        this.UserCode = UserCode;
        this.UserName = UserName;
        this.IEMI = IEMI;
        this.Oauth = Oauth;
        this.TArr = TArr;
        this.TArrStr = TArrStr;
        this.AreaArrStr = AreaArrStr;
        this.Tel = Tel;
        this.SSBM = SSBM;
        this.b = b;
    }

    /**
     * Besides the constructor, this is the only way to change b.
     */
    public void setSignedIn(boolean b) {
        this.b = b;
    }

    public boolean isSignedIn() {
        return b;
    }

    public String getAreaArrStr() {
        return AreaArrStr;
    }

    public String getIEMI() {
        return IEMI;
    }

    public String getOauth() {
        return Oauth;
    }

    public String getServerID() {
        return ServerID;
    }

    public String getServerName() {
        return ServerName;
    }

    public String getSSBM() {
        return SSBM;
    }

    public String getTArr() {
        return TArr;
    }

    public String getTArrStr() {
        return TArrStr;
    }

    public String getTel() {
        return Tel;
    }

    public String getUserCode() {
        return UserCode;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * The parameter differs from the field only in case, so the bare name on the left refers to
     * the field.
     */
    public void setAreaArrStr(String areaArrStr) {
        AreaArrStr = areaArrStr;
    }

    /**
     * The parameter has exactly the field's name, so this. is required; without it the assignment
     * would only overwrite the parameter.
     */
    public void setIEMI(String IEMI) {
        this.IEMI = IEMI;
    }

    public void setOauth(String oauth) {
        Oauth = oauth;
    }

    public void setServerID(String serverID) {
        ServerID = serverID;
    }

    public void setServerName(String serverName) {
        ServerName = serverName;
    }

    /**
     * Same shadowing as setIEMI: the field is reached only through this.
     */
    public void setSSBM(String SSBM) {
        this.SSBM = SSBM;
    }

    public void setTArr(String TArr) {
        this.TArr = TArr;
    }

    public void setTArrStr(String TArrStr) {
        this.TArrStr = TArrStr;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
