/*
 * Returns a list of Record entries under memberSound and one MemberInfo holding flowers and works
 * counts, beside the shared status fields. Record and MemberInfo are non-static inner classes, so
 * each needs an enclosing RecordListResult to be built. memberSound and memberInfo both start as
 * null and stay null until set.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class RecordListResult extends BaseResult {

    /**
     * Unlike the other list results, this list is named memberSound rather than items, and this
     * class has no getItems.
     */
    private List<Record> memberSound;
    private MemberInfo memberInfo;

    public List<Record> getMemberSound() {
        return memberSound;
    }

    public void setMemberSound(List<Record> memberSound) {
        this.memberSound = memberSound;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    /**
     * Record keeps poetryId and themeId as strings, while PoemItem holds them as ints. Going from
     * a record to a poem means parsing, for example "7" to 7.
     */
    public class Record {
        private String poetryId;
        private String themeId;
        private String poetryName;
        private String flowers;

        public String getPoetryId() {
            return poetryId;
        }

        public void setPoetryId(String poetryId) {
            this.poetryId = poetryId;
        }

        public String getThemeId() {
            return themeId;
        }

        public void setThemeId(String themeId) {
            this.themeId = themeId;
        }

        public String getPoetryName() {
            return poetryName;
        }

        public void setPoetryName(String poetryName) {
            this.poetryName = poetryName;
        }

        public String getFlowers() {
            return flowers;
        }

        public void setFlowers(String flowers) {
            this.flowers = flowers;
        }
    }

    /**
     * flowers and works are strings here but ints in MyInfoResult.MyInfo. A value like "12" must
     * be parsed before adding it or comparing it numerically.
     */
    public class MemberInfo {
        private String flowers;
        private String works;

        public String getFlowers() {
            return flowers;
        }

        public void setFlowers(String flowers) {
            this.flowers = flowers;
        }

        public String getWorks() {
            return works;
        }

        public void setWorks(String works) {
            this.works = works;
        }
    }
}
