/*
 * Carries a registration: the action, the role code, the id number and the password, all as
 * strings stored exactly as given.
 */
package com.miletro.poetry.entity;

/**
 * memberType is the role as text: "1" teacher, "2" student.
 */
public class RegisterRequest {
    private String action;
    /**
     * memberType uses the same codes as LoginResult, so a student registers with "2". Nothing here
     * rejects other values such as "3" or null.
     */
    private String memberType;
    private String idNumber;
    private String password;

    public RegisterRequest() {
    }

    /**
     * The parameter order is action, memberType, idNumber, password. Because all four are strings,
     * swapping any two still compiles.
     */
    public RegisterRequest(String action, String memberType, String idNumber, String password) {
        this.action = action;
        this.memberType = memberType;
        this.idNumber = idNumber;
        this.password = password;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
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
