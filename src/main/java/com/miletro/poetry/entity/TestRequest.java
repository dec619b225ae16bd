/*
 * Request for a page of test results, narrowed by school, grade, class and name; every field, the
 * page size and page number included, is held as a String.
 */
package com.miletro.poetry.entity;

/**
 * A school, grade or class id of "0" and an empty name filter nothing.
 */
public class TestRequest {
    private String action;
    private String schoolId;
    private String gradeId;
    private String classId;
    private String name;
    /**
     * Page size and page number are text, not numbers; nothing here parses or checks them.
     */
    private String pageSize;
    private String page;

    /**
     * Leaves every field null for setter-based filling.
     */
    public TestRequest() {
    }

    /**
     * Arguments follow the field order; the ids, name, page size and page are easy to swap because
     * all are Strings, so callers must keep this order.
     */
    public TestRequest(String action, String schoolId, String gradeId, String classId, String name, String pageSize, String page) {
        this.action = action;
        this.schoolId = schoolId;
        this.gradeId = gradeId;
        this.classId = classId;
        this.name = name;
        this.pageSize = pageSize;
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
