/*
 * Asks for one page of members filtered by class, with the page size, page number and class id all
 * passed as strings alongside the action.
 */
package com.miletro.poetry.entity;

public class FilterListRequest {
    private String action;
    private String pageSize;
    private String page;
    /**
     * classId is text here, but ClassListResult.Class.getClassId returns an int. A chosen class id
     * therefore has to be turned into a string, for example 12 becomes "12", before it goes into
     * this request.
     */
    private String classId;

    public FilterListRequest() {
    }

    public FilterListRequest(String action, String pageSize, String page, String classId) {
        this.action = action;
        this.pageSize = pageSize;
        this.page = page;
        this.classId = classId;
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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
