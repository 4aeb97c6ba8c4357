package com.zenratix.dwzs2.Settings;

/**
 * Holds two public string fields, RC and OBJ, and has no behaviour.
 */
public class ResultCode {
    public String RC;
    public String OBJ;
}
