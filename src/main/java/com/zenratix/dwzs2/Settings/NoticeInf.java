package com.zenratix.dwzs2.Settings;

/**
 * Holds one notice's fields as public strings: sender, receiver, read flag, date, content, type
 * and title.
 */
public class NoticeInf {

    public String NID;
    public String NReciveCode;
    public String NSenderCode;
    public String NSenderName;
    public String NISRead;
    public String NDate;
    public String NContent;

    public String NType;
    public String NTitle;



}
