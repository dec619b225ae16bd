/*
 * Request holding an action, a member id and a poetry id, set through the constructor or the
 * setters and read back by the getters.
 */
package com.miletro.poetry.entity;

public class SendFlowerRequest {
    private String action;
    private String poetryId;
    private String memberId;

    /**
     * The member id is the second argument and the poetry id the third, unlike the field order.
     */
    public SendFlowerRequest(String action, String memberId, String poetryId) {
        this.action = action;
        this.memberId = memberId;
        this.poetryId = poetryId;
    }

    public SendFlowerRequest() {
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
