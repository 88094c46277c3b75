/*
 * Runs a two-step favourites setup: the team-picking fragment passes its picks to
 * onTeamsPickNextClicked, which keeps them and stacks the notifications fragment on top. That
 * fragment reads the picks back through getFavTeams and ends the flow with onComplete.
 */
package tz.ac.eastc.soka;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tz.ac.eastc.soka.fragment.QuickFavSetupNotificationsFragment;
import tz.ac.eastc.soka.fragment.QuickFavSetupPickTeamFragment;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.model.Team;

public class QuickFavSetupActivity extends AppCompatActivity implements QuickFavSetupPickTeamFragment.Callback, QuickFavSetupNotificationsFragment.Callback{


    public QuickFavSetupActivity() {
    }



    private ArrayList<Team> favTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_fav_setup);
        // the picks outlive a rotation, which brings the notifications step back
        if (savedInstanceState != null) favTeams = (ArrayList<Team>) savedInstanceState.getSerializable("fav_teams");




    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fav_teams", favTeams);
    }

    @Override
    public void onTeamsPickNextClicked(ArrayList<Team> favTeams) {

        this.favTeams = favTeams;

        // Added with a back stack entry, so Back removes the notifications step and returns to the
        // picking step beneath it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, new QuickFavSetupNotificationsFragment(), "qfs_notifications")
                .addToBackStack("qfs_notifications_bs")
                .commit();
    }

    @Override
    public void onComplete() {
        startActivity(new Intent(QuickFavSetupActivity.this, MainActivity.class));
        // finishAffinity closes this activity and those below it in the task, so Back from
        // MainActivity cannot reopen the setup.
        finishAffinity();
    }

    @Override
    public ArrayList<Team> getFavTeams(Class<?> clazz) {
        // The class argument is ignored; the result is null until picks arrive or are restored.
        return favTeams;
    }
}
