/*
 * Returns a page of readers, each carrying the poem id, member id, member name, avatar and flower
 * count as strings, beside the shared success flag and message.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class ReaderListResult extends BaseResult {

    private List<Reader> items;

    public List<Reader> getItems() {
        return items;
    }

    public void setItems(List<Reader> items) {
        this.items = items;
    }

    /**
     * Reader is a non-static inner class, so it exists only with an enclosing ReaderListResult.
     * Its flowers count is text, so "9" and "10" compare character by character unless they are
     * parsed first.
     */
    public class Reader {
        private String poetryId;
        /**
         * memberId is a string, the same type that RecordListRequest takes, so it can be passed on
         * without conversion.
         */
        private String memberId;
        private String memberName;
        private String avatar;
        private String flowers;

        public String getPoetryId() {
            return poetryId;
        }

        public void setPoetryId(String poetryId) {
            this.poetryId = poetryId;
        }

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
    }
}
