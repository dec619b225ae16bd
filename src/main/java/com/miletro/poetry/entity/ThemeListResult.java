/*
 * Result adding a list of themes to BaseResult; each ThemeItem holds a name, a sub-name, a
 * sequence and an id, all strings. MyApplication.setAllThemes reads each item's id and name to
 * build its lookup map.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class ThemeListResult extends BaseResult {

    private List<ThemeItem> items;

    public List<ThemeItem> getItems() {
        return items;
    }

    public void setItems(List<ThemeItem> items) {
        this.items = items;
    }



    /**
     * A non-static inner class, so creating one needs an enclosing ThemeListResult instance.
     */
    public class ThemeItem {

        private String themeName;
        private String sequence;
        private String themeId;
        private String themeSubName;

        public String getThemeSubName() {
            return themeSubName;
        }

        public void setThemeSubName(String themeSubName) {
            this.themeSubName = themeSubName;
        }

        public String getThemeId() {
            return themeId;
        }

        public void setThemeId(String themeId) {
            this.themeId = themeId;
        }

        public String getSequence() {
            return sequence;
        }

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public String getThemeName() {
            return themeName;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }
    }
}
