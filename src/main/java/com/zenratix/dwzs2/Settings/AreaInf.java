package com.zenratix.dwzs2.Settings;

import java.io.Serializable;

/**
 * Area described by four corner points, each a latitude/longitude pair kept as text and never
 * parsed here. With no serialVersionUID declared, changing the members changes the computed one
 * and breaks reading older serialized copies.
 */
public class AreaInf implements Serializable {
    private  String ID;

    /**
     * Leaves every field null until a setter assigns it.
     */
    public AreaInf(){
        super();
    }

    /**
     * Arguments alternate latitude then longitude for points 1 to 4. Since all are String, a
     * swapped order compiles and silently swaps coordinates.
     */
    public AreaInf(String iD, String name, String lat1, String long1, String lat2, String long2, String lat3, String long3, String lat4, String long4) {
        super();
        ID = iD;
        Name = name;
        Lat1 = lat1;
        Long1 = long1;
        Lat2 = lat2;
        Long2 = long2;
        Lat3 = lat3;
        Long3 = long3;
        Lat4 = lat4;
        Long4 = long4;
    }

    private String Name;
    private String Lat1;
    private String Long1;
    private String Lat2;
    private String Long2;
    private String Lat3;
    private String Long3;
    private String Lat4;
    private String Long4;

    /**
     * @return the name
     */
    public String getName() {
        return Name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        Name = name;
    }

    /**
     * @return the iD
     */
    public String getID() {
        return ID;
    }

    /**
     * @return the lat1
     */
    public String getLat1() {
        return Lat1;
    }

    /**
     * @return the lat2
     */
    public String getLat2() {
        return Lat2;
    }

    /**
     * @return the lat3
     */
    public String getLat3() {
        return Lat3;
    }

    /**
     * @return the lat4
     */
    public String getLat4() {
        return Lat4;
    }

    /**
     * @return the long1
     */
    public String getLong1() {
        return Long1;
    }

    /**
     * @return the long2
     */
    public String getLong2() {
        return Long2;
    }

    /**
     * @return the long3
     */
    public String getLong3() {
        return Long3;
    }

    /**
     * @return the long4
     */
    public String getLong4() {
        return Long4;
    }

    /**
     * @param iD the iD to set
     */
    public void setID(String iD) {
        ID = iD;
    }

    /**
     * @param lat1 the lat1 to set
     */
    public void setLat1(String lat1) {
        Lat1 = lat1;
    }

    /**
     * @param lat2 the lat2 to set
     */
    public void setLat2(String lat2) {
        Lat2 = lat2;
    }

    /**
     * @param lat3 the lat3 to set
     */
    public void setLat3(String lat3) {
        Lat3 = lat3;
    }

    /**
     * @param lat4 the lat4 to set
     */
    public void setLat4(String lat4) {
        Lat4 = lat4;
    }

    /**
     * @param long1 the long1 to set
     */
    public void setLong1(String long1) {
        Long1 = long1;
    }

    /**
     * @param long2 the long2 to set
     */
    public void setLong2(String long2) {
        Long2 = long2;
    }

    /**
     * @param long3 the long3 to set
     */
    public void setLong3(String long3) {
        Long3 = long3;
    }

    /**
     * @param long4 the long4 to set
     */
    public void setLong4(String long4) {
        Long4 = long4;
    }
}
