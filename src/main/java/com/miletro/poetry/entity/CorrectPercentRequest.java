/*
 * Asks for one page of correct-rate rows. The page size and page number travel as strings, so any
 * parsing or range check happens outside this class.
 */
package com.miletro.poetry.entity;

public class CorrectPercentRequest {
    private String action;
    /**
     * Nothing here checks that pageSize or page hold digits. After the no-argument constructor
     * both stay null until their setters run.
     */
    private String pageSize;
    private String page;

    public CorrectPercentRequest() {
    }

    public CorrectPercentRequest(String action, String pageSize, String page) {
        this.action = action;
        this.pageSize = pageSize;
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
