/*
 * Asks for one page of readers of a poem, with the page size, page number and poem id passed as
 * strings next to the action.
 */
package com.miletro.poetry.entity;

public class ReaderListRequest {
    private String action;
    private String pageSize;
    private String page;
    private String poetryId;

    public ReaderListRequest() {
    }

    /**
     * poetryId is a string, while PoemItem stores it as an int, so an id of 42 becomes "42" here.
     * All four parameters are strings, so swapping pageSize and page still compiles.
     */
    public ReaderListRequest(String action, String pageSize, String page, String poetryId) {
        this.action = action;
        this.pageSize = pageSize;
        this.page = page;
        this.poetryId = poetryId;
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

    public String getPoetryId() {
        return poetryId;
    }

    public void setPoetryId(String poetryId) {
        this.poetryId = poetryId;
    }
}
