/*
 * Holds a result with uuid, myanswer, question, category and a list of AnswerResult entries; only
 * the list has a getter.
 */
package it.called.android.models;

import java.util.List;

public class OneTouchResultProperties {

    private String uuid;
    private Integer myanswer;
    private String question;
    private String category;
    private List<AnswerResult> answers;

    public List<AnswerResult> getAnswers() {
        return answers;
    }

}
