/*
 * Binds topics to RecyclerView rows using one holder type, which caches the row's views once. The
 * tag given to the constructor decides the layout mode. With the tag "top", each row also shows an
 * attempts count with the players label and two extra views; with any other tag these are hidden.
 * Each row shows the topic name and icon, and tapping it opens the Topic activity with the topic
 * as the "topic" extra.
 */
package tz.co.soka.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.Topic;
import tz.co.soka.app.model.Topics;

public class TopicsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Topics> mTopics;
    /**
     * Compared with "top" on every bind, so it must be non-null.
     */
    private String tag;


    public TopicsRecyclerAdapter(Context vContext, ArrayList<Topics> vTopics, String tag) {
        this.mContext = vContext;
        this.mTopics = vTopics;
        this.tag = tag;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topic_item, parent, false);
        // Only this holder type is ever made, so the instanceof test in onBindViewHolder always
        // passes.
        return new ItemViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vItemHolder = (ItemViewHolder) holder;
            // Final so the click listener can capture this topic.
            final Topics topic = mTopics.get(position);

            // Both branches set all three views' visibility, so a holder moved between rows never
            // keeps the other mode's state.
            if (tag.equals("top")) {
                vItemHolder.view.setVisibility(View.VISIBLE);
                vItemHolder.person.setVisibility(View.VISIBLE);
                vItemHolder.totalPlayers.setVisibility(View.VISIBLE);
                // Attempts first, then the localised players word: e.g. 12 attempts gives "12"
                // followed by that string.
                vItemHolder.totalPlayers.setText(MessageFormat.format("{0} {1}", topic.getAttempts(), mContext.getString(R.string.players)));
            } else {
                vItemHolder.view.setVisibility(View.GONE);
                vItemHolder.person.setVisibility(View.GONE);
                vItemHolder.totalPlayers.setVisibility(View.GONE);
            }

            vItemHolder.name.setText(topic.getName());
            // The icon is appended to the host with no separator, as in TopicsAdapter.
            Picasso.get().load("http://api.league-app.example" + topic.getIcon())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into(vItemHolder.topicIcon);

            // Replaced on every bind, so a recycled holder opens its current topic.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(mContext, Topic.class);
                    mIntent.putExtra("topic", topic);
                    mContext.startActivity(mIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list's size each time it is called, so changes to the shared list show up
        // after the adapter is notified.
        return mTopics.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the views are looked up once per holder,
     * not on every bind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name, totalPlayers;
        public ImageView topicIcon, person;
        public View view;
        public ItemViewHolder(View vItem) {
            super(vItem);
            name = vItem.findViewById(R.id.topicName);
            totalPlayers = vItem.findViewById(R.id.totalPlayers);
            topicIcon = vItem.findViewById(R.id.topicIcon);
            person = vItem.findViewById(R.id.person);
            view = vItem.findViewById(R.id.view);
        }
    }
}
