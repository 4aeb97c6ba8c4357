package com.zenratix.dwzs2.Settings;

/**
 * Groups a team's name and code strings with an array of its members' UserInf records.
 */
public  class Team {
    public String TName;
    public String TCode;
    public UserInf[] Members;
}
