package com.zenratix.dwzs2.GZRZ;

import com.lijianxun.multilevellist.model.MultiLevelModel;

/**
 * Parent row of the multi-level list, with MemberNode children. Each field is a string that may
 * be null.
 */
public class TeamNode extends MultiLevelModel<MemberNode> {
    private String TName;
    private String TCode;
    private String Members;

    public TeamNode(String TName, String TCode, String Members)
    {
        this.TName = TName;
        this.TCode = TCode;
        this.Members = Members;
    }

    public String getMembers() {
        return Members;
    }

    public String getTCode() {
        return TCode;
    }

    public String getTName() {
        return TName;
    }

    public void setMembers(String members) {
        Members = members;
    }

    public void setTCode(String TCode) {
        this.TCode = TCode;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }
}
