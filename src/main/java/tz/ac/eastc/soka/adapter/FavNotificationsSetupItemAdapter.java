package tz.ac.eastc.soka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.ac.eastc.soka.R;
import tz.ac.eastc.soka.model.FavNotifications;
import tz.ac.eastc.soka.widget.SwitchNotificationCategory;

/**
 * One row per favourite, showing its name, an optional logo and its notification category
 * switches.
 */
public class FavNotificationsSetupItemAdapter extends ArrayAdapter<FavNotifications> {

    private final Context context;
    private final ArrayList<FavNotifications> favs;



    boolean isVisible = true;

    public FavNotificationsSetupItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<FavNotifications> objects) {
        super(context, resource, objects);

        this.context = context;
        this.favs = objects;



    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.fav_notification_options_item_layout, null);

        final TextView title = convertView.findViewById(R.id.name);
        title.setText(favs.get(position).getName());

        ((LinearLayout) convertView.findViewById(R.id.notifications_categories)).removeAllViews();
        // The container is emptied first so a recycled row does not keep another item's switches;
        // every notification item must be a SwitchNotificationCategory view. A switch still in
        // another row that showed this item moves to this row.
        for(int p = 0; p < favs.get(position).getNotificationItems().size(); p++){
            SwitchNotificationCategory item = (SwitchNotificationCategory) favs.get(position).getNotificationItems().get(p);
            if (item.getParent() != null) ((ViewGroup) item.getParent()).removeView(item);
            ((LinearLayout) convertView.findViewById(R.id.notifications_categories)).addView(item);
        }



        // Only TEAM items fetch a logo, with the default shield shown until it loads; other items
        // keep the shield.
        if(favs.get(position).getType() == FavNotifications.TYPE.TEAM){
            Picasso.get()
                    .load("http://api.football-app.example/images/logo-teams/" + favs.get(position).getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into((ImageView) convertView.findViewById(R.id.logo));
        } else {
            Picasso.get().cancelRequest((ImageView) convertView.findViewById(R.id.logo));
            ((ImageView) convertView.findViewById(R.id.logo)).setImageResource(R.drawable.ic_shield_default_dark_24dp);
        }




        return convertView;
    }




    /**
     * Returns the list given to the constructor, so switch state is read back from the same items.
     */
    public ArrayList<FavNotifications> getAllItems(){
        return favs;
    }
}
