/*
 * Carries the notice switch the user chose, as the text "0" or "1", along with the action.
 */
package com.miletro.poetry.entity;

/**
 * closeNotice is "0" to receive notices and "1" to stop them.
 */
public class CloseNoticeRequest {
    private String action;
    /**
     * Uses the same codes as MyInfoResult.MyInfo.closeNotice, whose noticeOn() is true only for
     * "0".
     */
    private String closeNotice;

    public CloseNoticeRequest() {
    }

    public CloseNoticeRequest(String action, String closeNotice) {
        this.action = action;
        this.closeNotice = closeNotice;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCloseNotice() {
        return closeNotice;
    }

    public void setCloseNotice(String closeNotice) {
        this.closeNotice = closeNotice;
    }
}
