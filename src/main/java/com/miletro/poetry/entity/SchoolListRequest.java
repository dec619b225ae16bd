/*
 * Request for a school list, naming the action and, when the action uses them, a school id and a
 * grade id, all as Strings.
 */
package com.miletro.poetry.entity;

/**
 * Ids the action does not need stay null.
 */
public class SchoolListRequest {
    private String action;
    private String schoolId;
    private String gradeId;

    public SchoolListRequest() {
    }

    /**
     * Arguments in field order: action, then school id, then grade id; pass null for an id the
     * action does not use.
     */
    public SchoolListRequest(String action, String schoolId, String gradeId) {
        this.action = action;
        this.schoolId = schoolId;
        this.gradeId = gradeId;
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
}
