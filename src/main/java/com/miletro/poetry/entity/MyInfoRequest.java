/*
 * Carries only the action for a profile query. It has the same shape as BaseRequest but does not
 * extend it.
 */
package com.miletro.poetry.entity;

public class MyInfoRequest {
    private String action;

    public MyInfoRequest() {
    }

    public MyInfoRequest(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
