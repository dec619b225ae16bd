/*
 * Returns what a login yields besides the shared status: a token, the member's role code, the name
 * and the avatar.
 */
package com.miletro.poetry.entity;

/**
 * memberType is the role as text: "1" teacher, "2" student.
 */
public class LoginResult extends BaseResult {

    /**
     * The token is only held here. The class has no expiry or refresh logic for it.
     */
    private String token;
    /**
     * memberType stays a string, so a role check compares text. For example,
     * "1".equals(memberType) is true for a teacher and false when the value is null.
     */
    private String memberType;
    private String name;
    private String avatar;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
