/*
 * Result adding three correct rates to BaseResult, each kept as a string; nothing here parses or
 * checks them, so callers that need numbers must convert them.
 */
package com.miletro.poetry.entity;

public class PoemTestIndexResult extends BaseResult{
    private String correctRate1;
    private String correctRate2;
    private String correctRate3;


    public String getCorrectRate1() {
        return correctRate1;
    }

    public void setCorrectRate1(String correctRate1) {
        this.correctRate1 = correctRate1;
    }

    public String getCorrectRate2() {
        return correctRate2;
    }

    public void setCorrectRate2(String correctRate2) {
        this.correctRate2 = correctRate2;
    }

    public String getCorrectRate3() {
        return correctRate3;
    }

    public void setCorrectRate3(String correctRate3) {
        this.correctRate3 = correctRate3;
    }
}
