/*
 * Returns a page of members, each with an id, a name, an avatar and counts of flowers and works.
 * Every item field is a string, so the counts need parsing before any arithmetic is done with
 * them.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class FilterListResult extends BaseResult {

    private List<FilterItem> items;

    public List<FilterItem> getItems() {
        return items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    /**
     * Non-static inner class, so an item can only be created through an enclosing
     * FilterListResult. Its flowers and works are strings, while the fields of the same names in
     * MyInfoResult.MyInfo are ints.
     */
    public class FilterItem {
        private String memberId;
        private String name;
        private String avatar;
        private String flowers;
        private String works;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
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
