/*
 * Request that sends a new avatar value together with its action name; both fields are Strings and
 * stay null until set.
 */
package com.miletro.poetry.entity;

public class UploadHeadRequest {
    private String action;
    private String avatar;

    public UploadHeadRequest() {
    }

    /**
     * Arguments: action first, then avatar.
     */
    public UploadHeadRequest(String action, String avatar) {
        this.action = action;
        this.avatar = avatar;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
