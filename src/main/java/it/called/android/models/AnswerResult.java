/*
 * Plain holder for one answer's name, score and answer text.
 */
package it.called.android.models;

public class AnswerResult {

    public String name;
    public Float score;
    public String answer;

}
