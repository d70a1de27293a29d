/*
 * One suggestion: its text and a Double score from the JSON, either of which is null when its key
 * is missing.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class SuggestValue {
    @SerializedName("text") private String _text;
    @SerializedName("score") private Double _score;

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public Double getScore() {
        return _score;
    }

    public void setScore(Double score) {
        this._score = score;
    }

}
