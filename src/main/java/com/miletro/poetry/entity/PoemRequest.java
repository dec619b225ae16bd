/*
 * Request holding an action, a theme id, a module sequence and a page, all kept as strings and set
 * either through the four-argument constructor or one at a time through setters.
 */
package com.miletro.poetry.entity;

public class PoemRequest {
    private String action;
    private String themeId;
    private String moduleSequence;

    public String getModuleSequence() {
        return moduleSequence;
    }

    public void setModuleSequence(String moduleSequence) {
        this.moduleSequence = moduleSequence;
    }

    private String page;

    public PoemRequest() {
    }

    /**
     * The empty constructor leaves every field null; this one fills all four in the order action,
     * theme id, module sequence, page.
     */
    public PoemRequest(String action, String themeId, String moduleSequence, String page) {
        this.action = action;
        this.themeId = themeId;
        this.moduleSequence = moduleSequence;
        this.page = page;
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

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
