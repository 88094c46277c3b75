package tz.co.soka.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz question with its answers. Parcelable, answers included, so the quiz can keep its list
 * in the saved instance state.
 */
public class Questions implements Parcelable {

    private final String id;
    private final String content;
    private final String image;
    private final List<Answers> answers;

    /**
     * image is a path, or the text "null" when the question has none.
     */
    public Questions(String id, String content, String image) {
        this.id = id;
        this.content = content;
        this.image = image;
        this.answers = new ArrayList<>();
    }

    private Questions(Parcel in) {
        id = in.readString();
        content = in.readString();
        image = in.readString();
        answers = in.createTypedArrayList(Answers.CREATOR);
    }

    public static final Creator<Questions> CREATOR = new Creator<Questions>() {
        @Override
        public Questions createFromParcel(Parcel in) {
            return new Questions(in);
        }

        @Override
        public Questions[] newArray(int size) {
            return new Questions[size];
        }
    };

    /**
     * HTML text.
     */
    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    /**
     * Never null; callers fill it in place.
     */
    public List<Answers> getAnswers() {
        return answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeTypedList(answers);
    }
}
