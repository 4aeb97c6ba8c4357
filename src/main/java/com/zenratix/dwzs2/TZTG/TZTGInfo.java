/*
 * Serializable record of one notice: id, title, content, date, unit, type, two tags and a read
 * state, each a String. Every field starts as "-", so an instance built with the no-arg
 * constructor, as Gson does when parsing, keeps "-" for any field the JSON omits. The
 * nine-argument constructor overwrites every field, including with null if given.
 */
package com.zenratix.dwzs2.TZTG;

import java.io.Serializable;

public class TZTGInfo implements Serializable {

    private String NId = "-";
    private String NTitle = "-";
    private String NContent = "-";
    /**
     * The list adapter parses this as eight digits, year then month then day, and shows it with
     * dashes.
     */
    private String NDate = "-";
    private String NUnit = "-";
    private String NType = "-";
    private String NTag1 = "-";
    private String NTag2 = "-";
    /**
     * The adapter treats only "1" as read; any other value, including the "-" default, shows the
     * unread marker.
     */
    private String NOTICESTATE = "-";
    public TZTGInfo() {

    }

    /**
     * Argument order differs from field order: the read state comes last.
     */
    public TZTGInfo(String nId, String nTitle, String nContent, String nDate, String nUnit, String nType, String nTag1, String nTag2, String noticestate) {
        this.NOTICESTATE = noticestate;
        this.NId = nId;
        this.NTitle = nTitle;
        this.NContent = nContent;
        this.NDate = nDate;
        this.NUnit = nUnit;
        this.NType = nType;
        this.NTag1 = nTag1;
        this.NTag2 = nTag2;
    }


    public String getNOTICESTATE() {
        return NOTICESTATE;
    }

    public void setNOTICESTATE(String NOTICESTATE) {
        this.NOTICESTATE = NOTICESTATE;
    }

    public String getNContent() {
        return NContent;
    }

    public String getNDate() {
        return NDate;
    }

    public String getNId() {
        return NId;
    }

    public String getNTag1() {
        return NTag1;
    }

    public String getNTag2() {
        return NTag2;
    }

    public String getNTitle() {
        return NTitle;
    }

    public String getNType() {
        return NType;
    }

    public String getNUnit() {
        return NUnit;
    }

    public void setNContent(String NContent) {
        this.NContent = NContent;
    }

    public void setNDate(String NDate) {
        this.NDate = NDate;
    }

    public void setNId(String NId) {
        this.NId = NId;
    }

    public void setNTag1(String NTag1) {
        this.NTag1 = NTag1;
    }

    public void setNTag2(String NTag2) {
        this.NTag2 = NTag2;
    }

    public void setNTitle(String NTitle) {
        this.NTitle = NTitle;
    }

    public void setNType(String NType) {
        this.NType = NType;
    }

    public void setNUnit(String NUnit) {
        this.NUnit = NUnit;
    }
}
