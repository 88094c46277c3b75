/*
 * Adapts a list of Comment objects to a ListView and uses the caller's ArrayList as its backing
 * list, so add appends to it and refreshes the list at once. Comments builds a new one after each
 * load and appends to it when a comment is sent.
 */
package tz.co.soka.comments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tz.co.soka.comments.R;
import tz.co.soka.comments.model.Comment;
import tz.co.soka.comments.model.User;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    private final Context context;
    private final ArrayList<Comment> comments;
    private final User user;

    public CommentsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Comment> objects, User user) {
        super(context, resource, objects);
        comments = objects;
        this.context = context;
        this.user = user;
    }

    @Override
    public int getCount() {
        // Counts the same list that was handed to the super constructor, so items added here and
        // items removed through the base class are both seen.
        return comments.size();
    }

    @Override
    public void add(@Nullable Comment comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses the recycled row when the list supplies one, and otherwise inflates
        // comment_item_layout without attaching it to parent.
        return convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null)
                : convertView;
    }
}
