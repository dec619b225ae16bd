/*
 * Carries a login attempt: the action, the member's id number and the password, all as plain
 * strings.
 */
package com.miletro.poetry.entity;

public class LoginRequest {
    private String action;
    private String idNumber;
    /**
     * The password is stored exactly as given and returned unchanged by getPassword. Nothing in
     * this class hashes, trims or clears it.
     */
    private String password;

    public LoginRequest() {
    }

    public LoginRequest(String action, String idNumber, String password) {
        this.action = action;
        this.idNumber = idNumber;
        this.password = password;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
