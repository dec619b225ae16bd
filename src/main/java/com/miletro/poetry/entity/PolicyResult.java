/*
 * Returns one block of policy text as content, beside the shared status fields.
 */
package com.miletro.poetry.entity;

public class PolicyResult extends BaseResult {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
