package com.miletro.poetry.entity;

/**
 * Carries only the action; the server picks the operation from it.
 */
public class BaseRequest {
    private String action;

    public BaseRequest() {
    }

    public BaseRequest(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
