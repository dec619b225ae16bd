/*
 * Carries a password change: the action, the new password and its repeat, all plain strings stored
 * exactly as given.
 */
package com.miletro.poetry.entity;

public class ChangePWDRequest {
    private String action;
    private String password;
    /**
     * confirmPassword is only held here. Nothing in this class compares it with password or checks
     * that either one is non-empty.
     */
    private String confirmPassword;

    public ChangePWDRequest() {
    }

    public ChangePWDRequest(String action, String password, String confirmPassword) {
        this.action = action;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
