/*
 * Returns a list of tips, each with a title and content, beside the shared status fields.
 */
package com.miletro.poetry.entity;

import java.io.Serializable;
import java.util.List;

public class QueryTipsResult extends BaseResult {

    private List<TipsItem> items;

    public List<TipsItem> getItems() {
        return items;
    }

    public void setItems(List<TipsItem> items) {
        this.items = items;
    }

    /**
     * Unlike the other nested item types, TipsItem is static and Serializable. It can be made
     * without an enclosing QueryTipsResult and written out through Java serialization.
     */
    public static class TipsItem implements Serializable {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
