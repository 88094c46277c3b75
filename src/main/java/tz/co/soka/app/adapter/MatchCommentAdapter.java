/*
 * Binds a list of match comments to rows that show the author's name, a thumbnail built from that
 * name, the body and a formatted time. Rows are reused when the list passes one in, so every field
 * and the options button's visibility are set again on each bind. Only comments whose author id
 * equals the id given at construction get an options button. Tapping it hands the position, the
 * comment and the button view to the caller's listener.
 */
package tz.co.soka.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hbb20.GThumb;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Comment;
import tz.co.soka.app.soka.Constants;

/*
 * Adapter class to display user's comments on a
 * match in Matches
 */
public class MatchCommentAdapter extends ArrayAdapter<Comment> {

    private Context context;
    private ArrayList<Comment> mItems;
    private ProgressDialog mProgressDialog;
    private final OnItemClickedListener onItemClickedListener;
    /**
     * Compared with each comment author's id; it must be non-null because equals is called on it.
     */
    private String userId;

    public MatchCommentAdapter(Context context, int resource, ArrayList<Comment> items, String userId, OnItemClickedListener onItemClickedListener) {
        super(context, resource, items);
        this.context = context;
        this.mItems = items;
        this.userId = userId;
        this.onItemClickedListener = onItemClickedListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final Comment commentItem = mItems.get(position);

        // Inflates only when there is no recycled row; the parent is passed with attachToRoot
        // false so the row gets layout params from the list without being added to it.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.match_comment_item, parent, false);
        }

        TextView commentUser = row.findViewById(R.id.name);
        TextView commentContent = row.findViewById(R.id.body);
        TextView commentTime = row.findViewById(R.id.time);
        GThumb thumb = row.findViewById(R.id.photo);
        final TextView buttonViewOption = row.findViewById(R.id.textViewOptions);

        thumb.loadThumbForName(null, commentItem.getUser().getName());
        commentUser.setText(commentItem.getUser().getName());
        commentContent.setText(commentItem.getBody());

        commentTime.setText(Constants.nicefy(commentItem.getTime()));

        if (userId.equals(commentItem.getUser().getId())) {
            buttonViewOption.setVisibility(View.VISIBLE);
            // The click listener is set again on each bind so the captured position and comment
            // always belong to the row's current item.
            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onCommentItemClicked(position, commentItem, buttonViewOption);
                    }
                }
            });
        } else {
            // Hiding the button here matters because a recycled row may still show it from another
            // user's comment.
            buttonViewOption.setVisibility(View.GONE);
        }

        return row;
    }

    public interface OnItemClickedListener {
        void onCommentItemClicked(int position, Comment comment, View view);
    }
}
