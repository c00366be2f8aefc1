/*
 * Root model that gives every subclass JSON-based identity. toJson serializes the object through
 * Gson into a JSONObject, and equals and hashCode both work on that JSON text, so two models match
 * when their serialized fields match. toJson first records the runtime class name in
 * calledModelClass, and that name then becomes part of the JSON itself. As a result, objects of
 * different subclasses never compare equal.
 */
package it.called.android.models;

import android.text.TextUtils;

import com.google.gson.Gson;

import it.called.android.utils.MD5;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONException;
import org.json.JSONObject;

public class CalledModel {

    /**
     * Holds the concrete subclass name once toJson has run, and is null before that; Gson writes
     * it out like any other field.
     */
    private String calledModelClass = null;

    @Override public String toString() {
        // Uses reflection to print every field, one per line.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public JSONObject toJson() {

        //save the String of the current class (just the first time this method is called)
        if (calledModelClass == null || calledModelClass.equals(CalledModel.class.getCanonicalName())) {
            calledModelClass = getClass().getCanonicalName();
        }

        JSONObject object;

        try {
            // Gson reflects over the runtime class's non-transient fields, inherited ones
            // included; if its text fails to parse, an empty object is returned instead of an
            // exception.
            object = new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            object = new JSONObject();
        }
        return object;
    }

    @Override public boolean equals(final Object item) {

        if (item == null) {
            return false;
        } else if (!(item instanceof CalledModel)) {
            return false;
        } else {

            // Both sides are serialized fresh, so the comparison tracks current field values, and
            // each side's calledModelClass gets set along the way.
            final String thisToJson = toJson().toString();
            final String toCompareToJson = ((CalledModel) item).toJson().toString();

            if (!TextUtils.isEmpty(thisToJson) && !TextUtils.isEmpty(toCompareToJson)) {
                // Equal JSON text gives equal digests; for example, two PredictionProperties with
                // the same field values match.
                return MD5.md5(thisToJson).equals(MD5.md5(toCompareToJson));
            } else {
                // Field-by-field reflection comparison that skips transient fields, used only when
                // either JSON string is empty.
                return EqualsBuilder.reflectionEquals(this, item, false);
            }
        }
    }

    /**
     * Hashes the same JSON that equals compares, so equal models hash alike.
     */
    @Override public int hashCode() {
        return toJson().toString().hashCode();
    }

    public String getCalledModelClass() {
        return calledModelClass;
    }

}
