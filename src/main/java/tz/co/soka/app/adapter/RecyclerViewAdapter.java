/*
 * Binds a list of article comments to a RecyclerView using two row kinds, chosen by
 * getItemViewType. A null entry gets a full-width spinner, and any other entry gets a comment row
 * with avatar, name, body, relative time and an options marker. The adapter keeps the caller's
 * list object itself. Adding or removing a null at the end and then notifying the adapter
 * therefore shows or hides the loading row.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.GThumb;

import java.util.List;

import tz.co.soka.app.R;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.comments.model.Comment;

/**
 * An article's comments. A null entry is a "loading more" row and shows a spinner. The options
 * marker is shown only on the comments of the user whose id is given.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder to pick the
     * holder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private final List<Comment> comments;
    private final Context context;
    /**
     * Id of the current user, compared with each comment author's id to decide on the options
     * marker. It must not be null, because equals is called on it.
     */
    private final String userId;

    public RecyclerViewAdapter(List<Comment> comments, Context context, String userId) {
        this.comments = comments;
        this.context = context;
        this.userId = userId;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView body;
        TextView time;
        TextView options;
        GThumb photo;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            body = itemView.findViewById(R.id.body);
            time = itemView.findViewById(R.id.time);
            options = itemView.findViewById(R.id.textViewOptions);
            photo = itemView.findViewById(R.id.photo);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The loading row needs no layout file: it is a ProgressBar built in code and stretched to
        // the full row width.
        if (viewType == TYPE_LOADING) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new LoadingViewHolder(progressBar);
        }
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's own params apply.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.match_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            Comment comment = comments.get(position);
            ItemViewHolder item = (ItemViewHolder) holder;
            item.photo.loadThumbForName(null, comment.getUser().getName());
            item.name.setText(comment.getUser().getName());
            item.body.setText(comment.getBody());
            item.time.setText(Constants.nicefy(comment.getTime()));
            // Both cases are set because rows are recycled.
            item.options.setVisibility(userId.equals(comment.getUser().getId()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row. For example, position 5 of [c0, c1, c2, c3, c4,
        // null] gets TYPE_LOADING and a spinner, while positions 0 to 4 get comment rows.
        return comments.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }
}
