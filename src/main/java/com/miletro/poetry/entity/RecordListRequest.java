/*
 * Asks for one page of a member's recordings, with the page size, page number and member id as
 * strings next to the action.
 */
package com.miletro.poetry.entity;

public class RecordListRequest {
    private String action;
    private String pageSize;
    private String page;
    private String memberId;

    public RecordListRequest() {
    }

    /**
     * All four parameters are strings, in the order action, pageSize, page, memberId. Mixing up
     * that order, for example putting page before pageSize, still compiles and goes unnoticed.
     */
    public RecordListRequest(String action, String pageSize, String page, String memberId) {
        this.action = action;
        this.pageSize = pageSize;
        this.page = page;
        this.memberId = memberId;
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

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
