/*
 * Request tying a sound path to a poetry id under an action, built in one step by the
 * three-argument constructor or piece by piece through setters.
 */
package com.miletro.poetry.entity;

public class SaveRecordRequest {
    private String action;
    private String poetryId;
    private String soundPath;

    /**
     * The order is action, poetry id, sound path; because all three are strings, swapped arguments
     * go unnoticed by the compiler.
     */
    public SaveRecordRequest(String action, String poetryId, String soundPath) {
        this.action = action;
        this.poetryId = poetryId;
        this.soundPath = soundPath;
    }

    public SaveRecordRequest() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPoetryId() {
        return poetryId;
    }

    public void setPoetryId(String poetryId) {
        this.poetryId = poetryId;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }
}
