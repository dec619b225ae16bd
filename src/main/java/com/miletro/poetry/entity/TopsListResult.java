/*
 * Result of a ranking list: the BaseResult fields plus one TopsItem per member, each with an id, a
 * name, an avatar and flower and work counts.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class TopsListResult extends BaseResult {

    private List<TopsItem> items;

    public List<TopsItem> getItems() {
        return items;
    }

    public void setItems(List<TopsItem> items) {
        this.items = items;
    }

    /**
     * Non-static inner class; creating one with new requires an enclosing TopsListResult.
     */
    public class TopsItem {
        private String memberId;
        private String memberName;
        private String avatar;
        /**
         * Flower and work counts are Strings as received, so ordering or summing them needs
         * parsing first.
         */
        private String flowers;
        private String works;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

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
