/*
 * Holds the user's notification preferences as eight boolean flags, each bound to the capitalised
 * JSON key in its @SerializedName and read through a matching getter. There are no setters, so the
 * values come only from deserialization or the defaults.
 */
package it.called.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSettings extends CalledModel implements Serializable {

    @SerializedName("PredictionsDueOneDayPrior")
    private boolean predictionsDueOneDayPrior = true;

    @SerializedName("PredictionsDueOnDueDate")
    private boolean predictionsDueOnDueDate = true;

    @SerializedName("CommentsPostedOnMyPredictions")
    private boolean commentsPostedOnMyPredictions = true;

    @SerializedName("CommentsPostedInReplyToMyComments")
    private boolean commentsPostedInReplyToMyComments = true;

    @SerializedName("PeopleIFollowMakePredictions")
    private boolean peopleIFollowMakePredictions = true;

    @SerializedName("PeopleIFollowCallIt")
    private boolean peopleIFollowCallIt = true;

    @SerializedName("OtherPeopleFollowMe")
    private boolean otherPeopleFollowMe = true;

    @SerializedName("OtherPeopleJoinCalledIt")
    private boolean otherPeopleJoinCalledIt = true;

    public boolean isPredictionsDueOneDayPrior() {
        return predictionsDueOneDayPrior;
    }

    public boolean isPredictionsDueOnDueDate() {
        return predictionsDueOnDueDate;
    }

    public boolean isCommentsPostedOnMyPredictions() {
        return commentsPostedOnMyPredictions;
    }

    public boolean isCommentsPostedInReplyToMyComments() {
        return commentsPostedInReplyToMyComments;
    }

    public boolean isPeopleIFollowMakePredictions() {
        return peopleIFollowMakePredictions;
    }

    public boolean isPeopleIFollowCallIt() {
        return peopleIFollowCallIt;
    }

    public boolean isOtherPeopleFollowMe() {
        return otherPeopleFollowMe;
    }

    public boolean isOtherPeopleJoinCalledIt() {
        return otherPeopleJoinCalledIt;
    }

}
