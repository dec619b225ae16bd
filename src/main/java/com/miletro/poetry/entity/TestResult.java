/*
 * Result of a test query: the BaseResult fields plus one ResultItem per listed person, with a
 * name, an avatar and three correct rates.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class TestResult extends BaseResult {

    /**
     * Null until setItems is called.
     */
    private List<ResultItem> items;

    public List<ResultItem> getItems() {
        return items;
    }

    public void setItems(List<ResultItem> items) {
        this.items = items;
    }

    /**
     * Non-static inner class: constructing one with new needs an enclosing TestResult instance.
     */
    public class ResultItem {
        private String name;
        private String avatar;
        /**
         * The three correct rates are kept as text exactly as received; nothing here turns them
         * into numbers or checks their range.
         */
        private String correctRate1;
        private String correctRate2;
        private String correctRate3;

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

        public String getCorrectRate1() {
            return correctRate1;
        }

        public void setCorrectRate1(String correctRate1) {
            this.correctRate1 = correctRate1;
        }

        public String getCorrectRate2() {
            return correctRate2;
        }

        public void setCorrectRate2(String correctRate2) {
            this.correctRate2 = correctRate2;
        }

        public String getCorrectRate3() {
            return correctRate3;
        }

        public void setCorrectRate3(String correctRate3) {
            this.correctRate3 = correctRate3;
        }
    }
}
