/*
 * Binds topics into the same row layout used for teams, putting the topic name in the name field
 * and its icon in the logo slot. The icon value is appended straight after a fixed host with no
 * separator added, so it carries its own path. Tapping a row opens the Topic activity with the
 * Topics object as the "topic" extra. The listener is set again on every bind, so a recycled row
 * opens its current topic.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.Topic;
import tz.co.soka.app.model.Topics;

public class TopicsAdapter extends ArrayAdapter<Topics> {


    private final ArrayList<Topics> topics;
    private final Context context;


    public TopicsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Topics> topics) {
        super(context, resource, topics);
        this.topics = topics;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Shares the team row layout, so these views must keep the ids name and logo.
            convertView = LayoutInflater.from(context).inflate(R.layout.team_item_layout, null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, Topic.class);
                intent.putExtra("topic", topics.get(position));
                context.startActivity(intent);

            }
        });

        ((TextView)convertView.findViewById(R.id.name)).setText(topics.get(position).getName());
        // The icon is joined to the host with no separator, so it must begin with its own path.
        Picasso.get().load( "http://api.league-app.example" + topics.get(position).getIcon())
                .placeholder(R.drawable.ic_shield_default_dark_24dp).into(
                        ((ImageView)convertView.findViewById(R.id.logo)
                        ));

        return convertView;
    }


}
