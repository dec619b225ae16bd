/*
 * Carries the action and a theme id, as a string, for fetching tips.
 */
package com.miletro.poetry.entity;

public class QueryTipsRequest {
    private String action;
    /**
     * themeId is text here, while PoemItem holds it as an int, so a theme id of 5 is sent as "5".
     */
    private String themeId;

    public QueryTipsRequest() {
    }

    public QueryTipsRequest(String action, String themeId) {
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
