/*
 * Result carrying a topic's description text beside the BaseResult fields.
 */
package com.miletro.poetry.entity;

public class TopicIntroResult extends BaseResult {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
