/*
 * Plain holder with getters and setters; getID and setID map to the field iD, and level reads 0
 * when not set.
 */
package com.zenmetix.truckalliance.entity.main;

/**
 * A region of regionInterface/v1/getRegionList; level is the depth of its list.
 */
public class AddressResponse {
    private String iD;
    private String name;
    private int level;

    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
