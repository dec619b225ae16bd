/*
 * Carries an action and a bucket name, both plain strings stored exactly as given.
 */
package com.miletro.poetry.entity;

public class QNRequest {
    private String action;
    /**
     * Nothing here validates bucket or gives it a default, so it is null after the no-argument
     * constructor.
     */
    private String bucket;

    public QNRequest() {
    }

    public QNRequest(String action, String bucket) {
        this.action = action;
        this.bucket = bucket;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
