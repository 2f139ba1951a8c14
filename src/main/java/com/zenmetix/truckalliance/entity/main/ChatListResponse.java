/*
 * Plain mutable record of one department row: identifiers, name, notice, region, logo URL,
 * timestamps kept as strings, and several integer counters and flags. Every field has a matching
 * getter and setter that store and return the value unchanged. It mirrors the department fields of
 * DepartmentResponse but has no founder object and uses narrower types for several numbers.
 */
package com.zenmetix.truckalliance.entity.main;

public class ChatListResponse {

    /**
     * The only long field here; every other number in this class is an int.
     */
    private long department_ID;
    /**
     * Kept as the raw string; nothing in this class parses or checks the time format, and the same
     * holds for department_Createtime.
     */
    private String department_Modifytime;
    private String department_Name;
    private String department_Notice;
    private int department_Number;
    private String department_Createtime;
    private String department_Region;
    private int department_Status;
    private String department_LogoUrl;
    /**
     * Int here, while DepartmentResponse stores region ids as long, so copying a value from there
     * into this class needs an explicit narrowing cast.
     */
    private int department_RegionID;
    private int department_RegionPID;
    /**
     * An int rather than a boolean; this class attaches no meaning to particular values.
     */
    private int department_Delete;
    /**
     * Int here but double in DepartmentResponse, so a fractional amount such as 2.5 becomes 2
     * under an (int) cast when carried over.
     */
    private int department_Amount;
    /**
     * department_Founder is an int here and a long in DepartmentResponse.
     */
    private int department_Founder;
    /**
     * Like department_Amount, an int here and a double in DepartmentResponse.
     */
    private int department_Level;

    public long getDepartment_ID() {
        return department_ID;
    }

    public void setDepartment_ID(long department_ID) {
        this.department_ID = department_ID;
    }

    public String getDepartment_Modifytime() {
        return department_Modifytime;
    }

    public void setDepartment_Modifytime(String department_Modifytime) {
        this.department_Modifytime = department_Modifytime;
    }

    public String getDepartment_Name() {
        return department_Name;
    }

    public void setDepartment_Name(String department_Name) {
        this.department_Name = department_Name;
    }

    public String getDepartment_Notice() {
        return department_Notice;
    }

    public void setDepartment_Notice(String department_Notice) {
        this.department_Notice = department_Notice;
    }

    public int getDepartment_Number() {
        return department_Number;
    }

    public void setDepartment_Number(int department_Number) {
        this.department_Number = department_Number;
    }

    public String getDepartment_Createtime() {
        return department_Createtime;
    }

    public void setDepartment_Createtime(String department_Createtime) {
        this.department_Createtime = department_Createtime;
    }

    public String getDepartment_Region() {
        return department_Region;
    }

    public void setDepartment_Region(String department_Region) {
        this.department_Region = department_Region;
    }

    public int getDepartment_Status() {
        return department_Status;
    }

    public void setDepartment_Status(int department_Status) {
        this.department_Status = department_Status;
    }

    public String getDepartment_LogoUrl() {
        return department_LogoUrl;
    }

    public void setDepartment_LogoUrl(String department_LogoUrl) {
        this.department_LogoUrl = department_LogoUrl;
    }

    public int getDepartment_RegionID() {
        return department_RegionID;
    }

    public void setDepartment_RegionID(int department_RegionID) {
        this.department_RegionID = department_RegionID;
    }

    public int getDepartment_RegionPID() {
        return department_RegionPID;
    }

    public void setDepartment_RegionPID(int department_RegionPID) {
        this.department_RegionPID = department_RegionPID;
    }

    public int getDepartment_Delete() {
        return department_Delete;
    }

    public void setDepartment_Delete(int department_Delete) {
        this.department_Delete = department_Delete;
    }

    public int getDepartment_Amount() {
        return department_Amount;
    }

    public void setDepartment_Amount(int department_Amount) {
        this.department_Amount = department_Amount;
    }

    public int getDepartment_Founder() {
        return department_Founder;
    }

    public void setDepartment_Founder(int department_Founder) {
        this.department_Founder = department_Founder;
    }

    public int getDepartment_Level() {
        return department_Level;
    }

    public void setDepartment_Level(int department_Level) {
        this.department_Level = department_Level;
    }
}
