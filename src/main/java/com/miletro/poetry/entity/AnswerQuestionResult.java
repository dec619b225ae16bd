package com.miletro.poetry.entity;

/**
 * isCorrect is 1 for a right answer and 0 for a wrong one.
 */
public class AnswerQuestionResult extends BaseResult {

    private int isCorrect;

    public int getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }
}
