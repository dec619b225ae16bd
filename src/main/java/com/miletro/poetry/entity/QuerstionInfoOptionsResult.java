package com.miletro.poetry.entity;

import java.util.Map;

/**
 * The options of a choice question, keyed by option letter.
 */
public class QuerstionInfoOptionsResult extends QuerstionInfoBaseResult {

    private Map<String, String> options;

    public Map<String, String> getOptions() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }
}
