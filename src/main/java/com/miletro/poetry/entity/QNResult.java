/*
 * Returns an upload token string, upToken, beside the shared success flag and message.
 */
package com.miletro.poetry.entity;

public class QNResult extends BaseResult {

    private String upToken;

    public String getUpToken() {
        return upToken;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }
}
