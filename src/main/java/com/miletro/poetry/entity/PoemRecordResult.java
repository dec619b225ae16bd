/*
 * Returns one recording of a poem under items: the poem's name, author, lines and sound path, next
 * to the shared success flag and message.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class PoemRecordResult extends BaseResult {

    /**
     * items is a single PoemRecord, not a list, and it stays null until setItems runs.
     */
    private PoemRecord items;

    public PoemRecord getItems() {
        return items;
    }

    public void setItems(PoemRecord items) {
        this.items = items;
    }

    /**
     * Non-static inner class, so it is created through an enclosing PoemRecordResult. Its
     * sound_path accessors keep the underscore, as they do in PoemItem.
     */
    public class PoemRecord {
        private String poetryName;
        private String author;
        private List<String> content;
        private String sound_path;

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

        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }

        public String getSound_path() {
            return sound_path;
        }

        public void setSound_path(String sound_path) {
            this.sound_path = sound_path;
        }
    }
}
