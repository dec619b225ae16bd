/*
 * Returns a list of rows, each with a difficulty level, a title and a correct rate, all kept as
 * text, on top of the shared success flag and message.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class CorrectPercentResult extends BaseResult {

    private List<CorrectPercentItem> items;

    public List<CorrectPercentItem> getItems() {
        return items;
    }

    public void setItems(List<CorrectPercentItem> items) {
        this.items = items;
    }

    /**
     * Non-static inner class, so each row needs an enclosing CorrectPercentResult. correctRate is
     * a string, so sorting rows by it as text puts "10" before "9" unless the value is parsed
     * first.
     */
    public class CorrectPercentItem {
        private String difficultyLevel;
        private String title;
        private String correctRate;

        public String getDifficultyLevel() {
            return difficultyLevel;
        }

        public void setDifficultyLevel(String difficultyLevel) {
            this.difficultyLevel = difficultyLevel;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCorrectRate() {
            return correctRate;
        }

        public void setCorrectRate(String correctRate) {
            this.correctRate = correctRate;
        }
    }
}
