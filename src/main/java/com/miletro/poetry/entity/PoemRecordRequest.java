/*
 * Request body carrying an action, a member id and a poetry id, filled by the three-argument
 * constructor or by the setters.
 */
package com.miletro.poetry.entity;

public class PoemRecordRequest {
    private String action;
    private String poetryId;
    private String memberId;

    /**
     * The member id comes before the poetry id here, the reverse of the field order.
     */
    public PoemRecordRequest(String action, String memberId, String poetryId) {
        this.action = action;
        this.memberId = memberId;
        this.poetryId = poetryId;
    }

    public PoemRecordRequest() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPoetryId() {
        return poetryId;
    }

    public void setPoetryId(String poetryId) {
        this.poetryId = poetryId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
