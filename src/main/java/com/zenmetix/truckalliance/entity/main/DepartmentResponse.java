/*
 * Plain mutable record of a department with its founder's data nested inside. The outer class
 * holds department identifiers, text fields and numbers; founderInfo points to a FounderInfoBean,
 * which in turn holds an AreaBean and a BaseInfoBean. Every level exposes getter and setter pairs
 * that store and return values unchanged, with no validation or defaults beyond Java's. Reading a
 * nested value takes a chain such as getFounderInfo().getBaseInfo().getParentID(), and each link
 * may be null until set.
 */
package com.zenmetix.truckalliance.entity.main;

public class DepartmentResponse {

    /**
     * department_ID is long, and department_RegionID, department_RegionPID and department_Founder
     * are long too, where ChatListResponse uses int for those three.
     */
    private long department_ID;
    /**
     * Timestamps stay as unparsed strings, here and in the nested bean's createTime and VIP times.
     */
    private String department_Modifytime;
    private String department_Name;
    private String department_Notice;
    private int department_Number;
    private String department_Createtime;
    private String department_Region;
    private int department_Status;
    /**
     * Null until setFounderInfo runs; getFounderInfo returns the same reference, so changes made
     * through it show up in this object.
     */
    private FounderInfoBean founderInfo;
    private String department_LogoUrl;
    private long department_RegionID;
    private long department_RegionPID;
    /**
     * department_Delete stays an int flag with no meaning assigned in this class.
     */
    private int department_Delete;
    /**
     * Amount and level are double here, so fractional values are kept; ChatListResponse holds the
     * same names as int.
     */
    private double department_Amount;
    private long department_Founder;
    private double department_Level;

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

    public FounderInfoBean getFounderInfo() {
        return founderInfo;
    }

    public void setFounderInfo(FounderInfoBean founderInfo) {
        this.founderInfo = founderInfo;
    }

    public String getDepartment_LogoUrl() {
        return department_LogoUrl;
    }

    public void setDepartment_LogoUrl(String department_LogoUrl) {
        this.department_LogoUrl = department_LogoUrl;
    }

    public long getDepartment_RegionID() {
        return department_RegionID;
    }

    public void setDepartment_RegionID(long department_RegionID) {
        this.department_RegionID = department_RegionID;
    }

    public long getDepartment_RegionPID() {
        return department_RegionPID;
    }

    public void setDepartment_RegionPID(long department_RegionPID) {
        this.department_RegionPID = department_RegionPID;
    }

    public int getDepartment_Delete() {
        return department_Delete;
    }

    public void setDepartment_Delete(int department_Delete) {
        this.department_Delete = department_Delete;
    }

    public double getDepartment_Amount() {
        return department_Amount;
    }

    public void setDepartment_Amount(double department_Amount) {
        this.department_Amount = department_Amount;
    }

    public long getDepartment_Founder() {
        return department_Founder;
    }

    public void setDepartment_Founder(long department_Founder) {
        this.department_Founder = department_Founder;
    }

    public double getDepartment_Level() {
        return department_Level;
    }

    public void setDepartment_Level(double department_Level) {
        this.department_Level = department_Level;
    }

    /**
     * Static nested class, so it can be created and filled without an outer DepartmentResponse
     * instance. It holds the data reached through founderInfo: strings, int counters and flags, a
     * long iD and two nested beans, area and baseInfo.
     */
    public static class FounderInfoBean {

        /**
         * age, sex, level, grade and isVIP are strings, so comparisons on them must use equals
         * rather than numeric or boolean tests.
         */
        private String age;
        private AreaBean area;
        /**
         * areaID is a String while the nested area object and BaseInfoBean use ints for their
         * numbers; converting between them needs explicit parsing.
         */
        private String areaID;
        private int chief;
        /**
         * count, sendCount, readCount, noticeCount and honorCount are plain ints with no upper
         * bound or non-negative check.
         */
        private int count;
        private String sex;
        private int signDays;
        private int wBID;
        private int sendCount;
        /**
         * isVIP is a String rather than a boolean, so an unset value is null, not false.
         */
        private String isVIP;
        private String vIPCreateTime;
        private String vIPEndTime;
        private String habit;
        private String level;
        private String school;
        private int noticeCount;
        private int driverCardCerf;
        private int honorCount;
        /**
         * Fields with a lowercase first letter followed by a capital, such as iDCardCerf,
         * vIPScore, wBID, iD and pKID, have accessors that capitalize that letter, for example
         * getIDCardCerf and getPKID.
         */
        private int iDCardCerf;
        private int readCount;
        private int students_IP;
        private int vIPScore;
        private String createTime;
        private String phone;
        private String grade;
        private String imageUrl;
        private int integration;
        private int status;
        private String name;
        private String openID;
        /**
         * baseInfo and area start null, so chained reads through them need a null check.
         */
        private BaseInfoBean baseInfo;
        private String passWord;
        /**
         * iD is long here but int in BaseInfoBean, so copying the nested value up widens without
         * loss while the reverse needs a cast.
         */
        private long iD;
        /**
         * pKID is a String, unlike the numeric iD next to it.
         */
        private String pKID;

        /**
         * Accessors appear in a different order from the field declarations; each pair still reads
         * and writes exactly one field.
         */
        public BaseInfoBean getBaseInfo() {
            return baseInfo;
        }

        public void setBaseInfo(BaseInfoBean baseInfo) {
            this.baseInfo = baseInfo;
        }

        /**
         * Reads iDCardCerf, an int defaulting to 0, with no fixed set of values enforced here.
         */
        public int getIDCardCerf() {
            return iDCardCerf;
        }

        public void setIDCardCerf(int iDCardCerf) {
            this.iDCardCerf = iDCardCerf;
        }

        public String getPassWord() {
            return passWord;
        }

        public void setPassWord(String passWord) {
            this.passWord = passWord;
        }

        public int getVIPScore() {
            return vIPScore;
        }

        public void setVIPScore(int vIPScore) {
            this.vIPScore = vIPScore;
        }

        /**
         * Returns pKID as stored, possibly null.
         */
        public String getPKID() {
            return pKID;
        }

        public void setPKID(String pKID) {
            this.pKID = pKID;
        }

        public int getDriverCardCerf() {
            return driverCardCerf;
        }

        public void setDriverCardCerf(int driverCardCerf) {
            this.driverCardCerf = driverCardCerf;
        }

        public int getHonorCount() {
            return honorCount;
        }

        public void setHonorCount(int honorCount) {
            this.honorCount = honorCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getStudents_IP() {
            return students_IP;
        }

        public void setStudents_IP(int students_IP) {
            this.students_IP = students_IP;
        }

        public String getVIPEndTime() {
            return vIPEndTime;
        }

        public void setVIPEndTime(String vIPEndTime) {
            this.vIPEndTime = vIPEndTime;
        }

        public String getAreaID() {
            return areaID;
        }

        public void setAreaID(String areaID) {
            this.areaID = areaID;
        }

        public String getHabit() {
            return habit;
        }

        public void setHabit(String habit) {
            this.habit = habit;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getVIPCreateTime() {
            return vIPCreateTime;
        }

        public void setVIPCreateTime(String vIPCreateTime) {
            this.vIPCreateTime = vIPCreateTime;
        }

        public int getNoticeCount() {
            return noticeCount;
        }

        public void setNoticeCount(int noticeCount) {
            this.noticeCount = noticeCount;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public AreaBean getArea() {
            return area;
        }

        public void setArea(AreaBean area) {
            this.area = area;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public int getChief() {
            return chief;
        }

        public void setChief(int chief) {
            this.chief = chief;
        }

        public String getOpenID() {
            return openID;
        }

        public void setOpenID(String openID) {
            this.openID = openID;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSendCount() {
            return sendCount;
        }

        public void setSendCount(int sendCount) {
            this.sendCount = sendCount;
        }

        public String getIsVIP() {
            return isVIP;
        }

        public void setIsVIP(String isVIP) {
            this.isVIP = isVIP;
        }

        /**
         * Reads wBID, an int that defaults to 0 like the other counters.
         */
        public int getWBID() {
            return wBID;
        }

        public void setWBID(int wBID) {
            this.wBID = wBID;
        }

        public int getSignDays() {
            return signDays;
        }

        public void setSignDays(int signDays) {
            this.signDays = signDays;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public int getIntegration() {
            return integration;
        }

        public void setIntegration(int integration) {
            this.integration = integration;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the long iD; a 0 result can mean either an unset field or a stored zero.
         */
        public long getID() {
            return iD;
        }

        public void setID(long iD) {
            this.iD = iD;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Static nested holder of three ints, each defaulting to 0, so an AreaBean created but
         * never filled reports level, limit and order as 0.
         */
        public static class AreaBean {

            /**
             * level here is an int, while the enclosing bean's level is a String; the two are
             * separate fields.
             */
            private int level;
            private int limit;
            private int order;

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getLimit() {
                return limit;
            }

            public void setLimit(int limit) {
                this.limit = limit;
            }

            public int getOrder() {
                return order;
            }

            public void setOrder(int order) {
                this.order = order;
            }
        }

        /**
         * Static nested holder pairing an int iD with a parentID and status; all three default to
         * 0.
         */
        public static class BaseInfoBean {

            private int iD;
            /**
             * parentID is an int, so no value distinguishes a missing parent from 0.
             */
            private int parentID;
            private int status;

            /**
             * Returns the int iD of this bean, not the long iD of the enclosing FounderInfoBean.
             */
            public int getID() {
                return iD;
            }

            public void setID(int iD) {
                this.iD = iD;
            }

            public int getParentID() {
                return parentID;
            }

            public void setParentID(int parentID) {
                this.parentID = parentID;
            }

            /**
             * Like the outer status fields, an int with no meaning fixed in this class.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
