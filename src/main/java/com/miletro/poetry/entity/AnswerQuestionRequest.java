/*
 * Carries one submitted answer to a test question, with the action that picks the operation and
 * the id of the question being answered.
 */
package com.miletro.poetry.entity;

/**
 * answer holds the option keys joined by ",", "1" or "0" for true or false, or the blanks joined by "||".
 */
public class AnswerQuestionRequest {
    private String action;
    private String questionId;
    /**
     * For example, choosing options A and C gives "A,C", and filling two blanks with x and y gives
     * "x||y".
     */
    private String answer;

    public AnswerQuestionRequest() {
    }

    public AnswerQuestionRequest(String action, String questionId, String answer) {
        this.action = action;
        this.questionId = questionId;
        this.answer = answer;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
