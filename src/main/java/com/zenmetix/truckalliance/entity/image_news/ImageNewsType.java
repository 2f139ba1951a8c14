/*
 * Plain mutable record for one category entry: integer ids, status, type and level, a name and a
 * selection flag, each exposed through a getter and setter with no checks.
 */
package com.zenmetix.truckalliance.entity.image_news;

/**
 * 功    能： 图文库主类目集散类。
 */

public class ImageNewsType {
    private int type_PID;
    /**
     * Starts false and changes only through setSelect; nothing here ties it to the numeric fields.
     */
    private boolean select;
    private String type_Name;

    /**
     * All int fields default to 0 and type_Name to null until their setters run.
     */
    private int type_ID;
    private int type_Status;
    private int type_Type;
    private int type_Level;

    public int getType_PID() {
        return type_PID;
    }

    public void setType_PID(int type_PID) {
        this.type_PID = type_PID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getType_Name() {
        return type_Name;
    }

    public void setType_Name(String type_Name) {
        this.type_Name = type_Name;
    }

    public int getType_ID() {
        return type_ID;
    }

    public void setType_ID(int type_ID) {
        this.type_ID = type_ID;
    }

    public int getType_Status() {
        return type_Status;
    }

    public void setType_Status(int type_Status) {
        this.type_Status = type_Status;
    }

    public int getType_Type() {
        return type_Type;
    }

    public void setType_Type(int type_Type) {
        this.type_Type = type_Type;
    }

    public int getType_Level() {
        return type_Level;
    }

    public void setType_Level(int type_Level) {
        this.type_Level = type_Level;
    }
}
