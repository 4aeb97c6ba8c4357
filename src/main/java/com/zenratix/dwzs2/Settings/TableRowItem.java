package com.zenratix.dwzs2.Settings;

/**
 * Holds one table row as seven public strings, each starting as "-" rather than null.
 */
public class TableRowItem {

    public String ID="-";
    public String NM="-";
    public String D1="-";
    public String D2="-";
    public String D3="-";
    public String D4="-";
    public String D5="-";

    public TableRowItem() {
        super();
    }

}
