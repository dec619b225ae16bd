/*
 * Returns a page of hot poems, each item giving the theme id, poem id, poem name, author and
 * recording count as strings, beside the shared success flag and message.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class HotListResult extends BaseResult {

    private List<HotItem> items;

    public List<HotItem> getItems() {
        return items;
    }

    public void setItems(List<HotItem> items) {
        this.items = items;
    }

    /**
     * count is the number of recordings of the poem.
     */
    public class HotItem {
        /**
         * themeId and poetryId are strings here but ints in PoemItem. Moving from an item to a
         * poem means converting the text, for example "7" to 7.
         */
        private String themeId;
        private String poetryId;
        private String poetryName;
        private String author;
        /**
         * count is text, so ordering by it without parsing puts "100" before "20".
         */
        private String count;

        public String getThemeId() {
            return themeId;
        }

        public void setThemeId(String themeId) {
            this.themeId = themeId;
        }

        public String getPoetryId() {
            return poetryId;
        }

        public void setPoetryId(String poetryId) {
            this.poetryId = poetryId;
        }

        public String getPoetryName() {
            return poetryName;
        }

        public void setPoetryName(String poetryName) {
            this.poetryName = poetryName;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
