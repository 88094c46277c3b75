/*
 * Holds one quiz answer as three strings and lets it travel between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must use the same field order, id,
 * then content, then correct. If they differ, values land in the wrong fields.
 */
package tz.co.soka.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer to a quiz question. correct is the text "true" for the right answer.
 */
public class Answers implements Parcelable {

    private final String id;
    private final String content;
    private final String correct;

    public Answers(String id, String content, String correct) {
        this.id = id;
        this.content = content;
        this.correct = correct;
    }

    private Answers(Parcel in) {
        id = in.readString();
        content = in.readString();
        correct = in.readString();
    }

    /**
     * Used by Android to rebuild answers from a parcel, one at a time or as arrays.
     */
    public static final Creator<Answers> CREATOR = new Creator<Answers>() {
        @Override
        public Answers createFromParcel(Parcel in) {
            return new Answers(in);
        }

        @Override
        public Answers[] newArray(int size) {
            return new Answers[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * A string, not a boolean: compare it with the text "true" to find the right answer.
     */
    public String getCorrect() {
        return correct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(correct);
    }
}
