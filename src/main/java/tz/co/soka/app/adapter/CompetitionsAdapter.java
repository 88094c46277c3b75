/*
 * Fills a list with one row per Competition, showing its name and logo, and opens
 * CompetitionActivity for the competition that is tapped. getView reuses a recycled row when one
 * is given. On every call it rebinds the text, the click listener and the logo, reading from the
 * same list that the constructor also hands to ArrayAdapter.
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
import tz.co.soka.app.activity.CompetitionActivity;
import tz.co.soka.app.model.Competition;

public class CompetitionsAdapter extends ArrayAdapter<Competition> {
    private final Context context;
    private final ArrayList<Competition> competitions;


    public CompetitionsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Competition> objects) {
        super(context, resource, objects);

        this.competitions = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            // With a null parent, the layout params on the root of team_item_layout are not
            // applied.
            item = LayoutInflater.from(context).inflate(R.layout.team_item_layout, null);
        }

        // A new listener is set on every call and replaces the one a recycled row carried, so a
        // tap always opens the competition that row now shows.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompetitionActivity.class);
                // The Competition travels as an intent extra, so its class must be Serializable or
                // Parcelable.
                intent.putExtra("competition",competitions.get(position));
                context.startActivity(intent);
            }
        });

        TextView textView = item.findViewById(R.id.name);
        textView.setText(competitions.get(position).getName());

        // The logo value is appended straight after the host's trailing slash, so it must carry
        // its own path.
        Picasso.get().load("http://api.scores.example/" + competitions.get(position).getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) item.findViewById(R.id.logo));

        return item;
    }
}
