/*
 * Request holding an action, a theme id and an optional module sequence; which constructor is
 * called decides whether the sequence is set.
 */
package com.miletro.poetry.entity;

public class TopicIntroRequest {
    private String action;
    private String themeId;
    private String moduleSequence;

    public TopicIntroRequest() {
    }

    /**
     * Leaves moduleSequence null; the three-argument constructor below sets it too.
     */
    public TopicIntroRequest(String action, String themeId) {
        this.action = action;
        this.themeId = themeId;
    }

    public TopicIntroRequest(String action, String themeId,String moduleSequence) {
        this.action = action;
        this.themeId = themeId;
        this.moduleSequence = moduleSequence;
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
}
