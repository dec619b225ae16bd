/*
 * Request pairing an action with a theme id; the two-argument constructor sets both, and the empty
 * one leaves both null until the setters run.
 */
package com.miletro.poetry.entity;

public class PoemTestIndexRequest {
    private String action;
    private String themeId;

    public PoemTestIndexRequest() {
    }

    public PoemTestIndexRequest(String action, String themeId) {
        this.action = action;
        this.themeId = themeId;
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
