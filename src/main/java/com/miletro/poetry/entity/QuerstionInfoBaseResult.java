/*
 * Returns one test question with its id, type code, title, answer, next sequence and number of
 * spaces. QuerstionInfoOptionsResult extends this class with the options map for choice questions.
 */
package com.miletro.poetry.entity;

/**
 * One test question. questionType: 1 single choice, 2 multiple choice, 3 true or false, 4 fill in the blanks.
 * nextSequence is "0" after the last question.
 */
public class QuerstionInfoBaseResult extends BaseResult {

    private String id;
    /**
     * questionType is an int, so an unset value reads as 0, which matches none of the four codes
     * from 1 to 4.
     */
    private int questionType;
    private String title;
    private String answer;
    /**
     * nextSequence is text, so test it with "0".equals(nextSequence) rather than ==, which
     * compares references.
     */
    private String nextSequence;
    /**
     * numberOfSpaces is an int, so it reads as 0 when it was never set.
     */
    private int numberOfSpaces;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getNextSequence() {
        return nextSequence;
    }

    public void setNextSequence(String nextSequence) {
        this.nextSequence = nextSequence;
    }

    public int getNumberOfSpaces() {
        return numberOfSpaces;
    }

    public void setNumberOfSpaces(int numberOfSpaces) {
        this.numberOfSpaces = numberOfSpaces;
    }
}
