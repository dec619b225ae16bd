/*
 * Request naming a question by theme, difficulty level and sequence, together with an action;
 * every value, including level and sequence, is a string.
 */
package com.miletro.poetry.entity;

public class QuestionInfoRequest {

    private String action;
    private String themeId;
    private String difficultyLevel;
    private String sequence;

    public QuestionInfoRequest() {
    }

    /**
     * Arguments follow the field order: action, theme id, difficulty level, sequence. Because all
     * four are strings, a swapped order still compiles.
     */
    public QuestionInfoRequest(String action, String themeId, String difficultyLevel, String sequence) {
        this.action = action;
        this.themeId = themeId;
        this.difficultyLevel = difficultyLevel;
        this.sequence = sequence;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
