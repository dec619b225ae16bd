/*
 * Returns the current member's profile under items, and that profile nests school and community
 * details. All three nested types are non-static inner classes, so each needs an enclosing
 * MyInfoResult instance to be created. MyInfo.noticeOn turns the closeNotice code into a boolean.
 */
package com.miletro.poetry.entity;

public class MyInfoResult extends BaseResult {

    /**
     * items is a single MyInfo object, not a list. It stays null until setItems runs.
     */
    private MyInfo items;

    public MyInfo getItems() {
        return items;
    }

    public void setItems(MyInfo items) {
        this.items = items;
    }

    /**
     * closeNotice is "0" while notices are received and "1" once they are turned off.
     */
    public class MyInfo {
        private String name;
        private String avatar;
        /**
         * works and flowers are ints, so they read as 0 both when they were never set and when the
         * real count is zero.
         */
        private int works;
        private int flowers;
        private String schoolName;
        private String className;
        private String closeNotice;
        /**
         * schoolInfo and communityInfo start as null. Check each for null before reading its
         * fields.
         */
        private SchoolInfo schoolInfo;
        private CommunityInfo communityInfo;

        /**
         * True only when closeNotice equals "0". The values "1", null, or any other text such as "
         * 0" all give false. Putting the literal first avoids a NullPointerException when
         * closeNotice is unset.
         */
        public boolean noticeOn() {
            return "0".equals(closeNotice);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getWorks() {
            return works;
        }

        public void setWorks(int works) {
            this.works = works;
        }

        public int getFlowers() {
            return flowers;
        }

        public void setFlowers(int flowers) {
            this.flowers = flowers;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getCloseNotice() {
            return closeNotice;
        }

        public void setCloseNotice(String closeNotice) {
            this.closeNotice = closeNotice;
        }

        public SchoolInfo getSchoolInfo() {
            return schoolInfo;
        }

        public void setSchoolInfo(SchoolInfo schoolInfo) {
            this.schoolInfo = schoolInfo;
        }

        public CommunityInfo getCommunityInfo() {
            return communityInfo;
        }

        public void setCommunityInfo(CommunityInfo communityInfo) {
            this.communityInfo = communityInfo;
        }
    }

    /**
     * location is "longitude,latitude".
     */
    public class SchoolInfo {
        private String name;
        private String tel;
        private String intro;
        /**
         * location is a single string. Splitting "120.5,30.2" on "," gives the longitude at index
         * 0 and the latitude at index 1, both still as text.
         */
        private String location;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * The community has the same fields as a school.
     */
    public class CommunityInfo extends SchoolInfo {
    }
}
