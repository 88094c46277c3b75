/*
 * Robolectric tests for the competition screens. They cover the competitions list on the home tab
 * and in its own activity, then the league, cup and friendly layouts of the competition screen
 * with their standing, scorers, teams and news tabs. They also cover the team search and the team
 * screen with its list-row recycling. Each test builds its activity with Robolectric and then
 * polls with Device.runUntil, because lists, pagers and tables fill only after their data arrives.
 * The private helpers open a competition, switch bottom-bar tabs or pager pages, and bind a list
 * row with no recycled view so it can be read or clicked.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.fragment.CategoryNewsFragment;
import tz.co.soka.app.fragment.CompetitionMatchesFragment;
import tz.co.soka.app.fragment.RoundMatchesFragment;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.widget.StandingView;

@RunWith(RobolectricTestRunner.class)
public class CompetitionsTest {
    /**
     * Runs before every test, so Device.boot sets up the device before any activity is built; its
     * checked exception is passed on.
     */
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void theHomeTabAndTheCompetitionsScreenListThemAndATapOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen puts its match days in once they have loaded
        assertTrue(Device.runUntil(() -> main.findViewById(R.id.view_pager) != null, 10000));
        // The click swaps in the fragment tagged "competitions"; Device.run(100) lets that
        // transaction commit, otherwise findFragmentByTag would return null.
        main.findViewById(R.id.competitions).performClick();
        Device.run(100);
        ListView home = main.getSupportFragmentManager().findFragmentByTag("competitions").getView().findViewById(R.id.lv);
        // The list fills asynchronously, so the test polls until exactly four competitions are
        // shown or 10000 ms pass.
        assertTrue(Device.runUntil(() -> home.getCount() == 4, 10000));

        // The standalone competitions screen must list the same four competitions as the home tab.
        CompetitionsActivity list = Robolectric.buildActivity(CompetitionsActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        assertEquals(4, lv.getAdapter().getCount());
        // Position 2 is the third row, which the following assertion expects to be the cup.
        View cup = row(lv, 2);
        assertEquals("Federation Cup", ((TextView) cup.findViewById(R.id.name)).getText().toString());

        cup.performClick();
        // The row's click must start a CompetitionActivity whose toolbar title is the tapped
        // competition's name.
        Activity next = Device.launchNextStarted();
        assertTrue(next instanceof CompetitionActivity);
        assertEquals("Federation Cup", ((Toolbar) next.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * A league's matches pager has one page per round, and those pages are child fragments of the
     * matches fragment.
     */
    @Test
    public void aLeagueShowsOneTabPerRoundInTheMatchesPagersOwnFragments() {
        CompetitionActivity c = open("1", "Coastal Premier League", "league");
        ViewPager pager = c.findViewById(R.id.view_pager);
        assertTrue(Device.runUntil(() -> pager.getAdapter() != null, 10000));
        assertEquals(6, pager.getAdapter().getCount());
        // Index 5 is the sixth round; its title is the round string with "6" appended directly,
        // then uppercased.
        assertEquals((c.getString(R.string.round) + "6").toUpperCase(), pager.getAdapter().getPageTitle(5));

        // While page 0 is current, the first list found under the pager is round 1's.
        ListView round1 = pager.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> round1.getAdapter() != null, 10000));
        assertEquals(4, round1.getAdapter().getCount());
        row(round1, 0).performClick();
        // Clicking a match row starts an intent carrying the Match as a serializable extra;
        // getNextStartedActivity takes that intent off the application's queue.
        Intent match = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", ((Match) match.getSerializableExtra("match")).getId());

        // the round pages belong to the matches fragment, not to the activity
        Fragment matches = c.getSupportFragmentManager().findFragmentById(R.id.content);
        // The first child of the matches fragment's own manager must be a round page, and none of
        // the activity's top-level fragments may be one.
        assertTrue(matches.getChildFragmentManager().getFragments().get(0) instanceof RoundMatchesFragment);
        for (Fragment f : c.getSupportFragmentManager().getFragments()) assertFalse(f instanceof RoundMatchesFragment);
        // Leaving for the standing tab and coming back must show a matches fragment again in
        // R.id.content.
        tab(c, R.id.nav_standing);
        assertTrue(tab(c, R.id.nav_matches) instanceof CompetitionMatchesFragment);
    }

    /**
     * A cup's pages are its stages, in order. A friendly hides the bottom bar and shows a single
     * match list.
     */
    @Test
    public void aCupsTabsAreItsStagesAndAFriendlyShowsItsMatchesOnlyAndGoesBackUp() {
        CompetitionActivity cup = open("3", "Federation Cup", "cup");
        ViewPager pager = cup.findViewById(R.id.view_pager);
        assertTrue(Device.runUntil(() -> pager.getAdapter() != null, 10000));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("QUARTER-FINALS", pager.getAdapter().getPageTitle(0));
        assertEquals("SEMI-FINALS", pager.getAdapter().getPageTitle(1));

        CompetitionActivity friendly = open("4", "East African Friendlies", "international-friendly");
        assertEquals(View.GONE, friendly.findViewById(R.id.bottomNavigationView).getVisibility());
        ListView lv = friendly.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        assertEquals(4, lv.getAdapter().getCount());
        // Clicking the Up item (android.R.id.home) must finish the friendly's screen.
        shadowOf(friendly).clickMenuItem(android.R.id.home);
        assertTrue(friendly.isFinishing());
    }

    /**
     * One league's standing, share, scorers, teams and news tabs are checked in turn.
     */
    @Test
    public void theStandingScorersTeamsAndNewsTabsOfALeague() throws Exception {
        CompetitionActivity c = open("1", "Coastal Premier League", "league");
        ViewGroup tables = tab(c, R.id.nav_standing).getView().findViewById(R.id.ll);
        // Two groups give two StandingView children in the container.
        assertTrue(Device.runUntil(() -> tables.getChildCount() == 2, 10000));
        StandingView groupA = (StandingView) tables.getChildAt(0);
        assertEquals("GROUP A", ((TextView) groupA.findViewById(R.id.group_name)).getText().toString());
        TableLayout table = groupA.findViewById(R.id.table);
        // Five children means row 0 plus four teams, and row 1 is the leader. Three wins and a
        // draw give 3 × 3 + 1 = 10 points.
        assertEquals(5, table.getChildCount());
        // computed from the played matches: 3 wins and a draw each, Tanga ahead on goal difference
        View first = table.getChildAt(1);
        assertEquals("Tanga Sailors", text(first, R.id.name));
        assertEquals("10", text(first, R.id.pts));
        assertEquals("5", text(first, R.id.gd));
        // The marker cell of the first team row and of the last team row (child 4) must have these
        // background colours.
        assertEquals(0xFF43A047, ((ColorDrawable) first.findViewById(R.id.sn).getBackground()).getColor());
        assertEquals(0xFFE34343, ((ColorDrawable) table.getChildAt(4).findViewById(R.id.sn).getBackground()).getColor());

        // Share from the standing tab must open a chooser.
        shadowOf(c).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        ListView scorers = tab(c, R.id.nav_scorers).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> scorers.getAdapter() != null, 10000));
        // Scorers row 1 names the team and goal count of the top scorer.
        View top = row(scorers, 1);
        assertEquals("Msasani Eagles", text(top, R.id.team));
        assertEquals("4", text(top, R.id.goals));

        ListView teams = tab(c, R.id.nav_teams).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> teams.getAdapter() != null, 10000));
        // The league's teams tab lists eight teams, and clicking row 0 passes the Team as the
        // "team" extra.
        assertEquals(8, teams.getAdapter().getCount());
        row(teams, 0).performClick();
        assertEquals("Bahari United", team(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getName());

        // The news tab is a CategoryNewsFragment.
        assertTrue(tab(c, R.id.nav_news) instanceof CategoryNewsFragment);
    }

    /**
     * Competition 2 has one group of six teams plus row 0, so seven rows. Clicking a team name
     * fetches that team first, so the started intent comes later.
     */
    @Test
    public void tappingATeamInTheStandingFetchesItAndOpensIt() {
        CompetitionActivity c = open("2", "Northern First Division", "league");
        ViewGroup tables = tab(c, R.id.nav_standing).getView().findViewById(R.id.ll);
        assertTrue(Device.runUntil(() -> tables.getChildCount() == 1, 10000));
        TableLayout table = tables.getChildAt(0).findViewById(R.id.table);
        assertEquals(7, table.getChildCount());
        table.getChildAt(1).findViewById(R.id.name).performClick();
        Intent[] next = new Intent[1];
        // The one-slot array lets the polled lambda store the intent it finds, for the checks
        // after the loop.
        assertTrue(Device.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(TeamActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ARH", team(next[0]).getAbbr());
    }

    /**
     * All 18 teams are filtered as the query changes. setQuery with false does not submit, so the
     * filtering follows the text change alone.
     */
    @Test
    public void allTeamsFilterByNameOrAbbreviationAndAnEmptyQueryRestoresThem() {
        TeamsActivity a = Robolectric.buildActivity(TeamsActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        assertEquals(18, lv.getAdapter().getCount());
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();

        // An uppercase query still matches one name, so name matching ignores case.
        search.setQuery("BAHARI", false);
        assertEquals(1, lv.getAdapter().getCount());
        // "mnr" has no match in a name and finds the team by its abbreviation "MNR".
        search.setQuery("mnr", false);
        assertEquals("Mnazi Rovers", team(lv, 0).getName());
        // Clearing the query must restore all 18 teams.
        search.setQuery("", false);
        assertEquals(18, lv.getAdapter().getCount());
    }

    /**
     * Team 6's info fields, last-five form, next match, colours, matches, players and its
     * highlighted standing row are checked.
     */
    @Test
    public void theTeamScreenShowsInfoMatchesPlayersAndItsRowInTheStanding() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("team", new Team("6", "Mkwawa Warriors", "MKW", "mkwawa-warriors.png"));
        TeamActivity t = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        // The info loads asynchronously, so the test polls for the founded year before reading the
        // other fields.
        assertTrue(Device.runUntil(() -> text(t, R.id.founded_year).equals("1969"), 10000));
        assertTrue(text(t, R.id.manager).startsWith("Kelvin"));
        assertEquals("Tanzania", text(t, R.id.country_name));
        assertEquals("0", text(t, R.id.sponsor));
        assertEquals("Samora Field", text(t, R.id.stadium_name));
        // the last five played of its six (league and cup), latest first
        StringBuilder form = new StringBuilder();
        // The five form cells m1 to m5 are joined into one string, for example "LLLLW".
        for (int id : new int[]{R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5}) form.append(text(t, id));
        assertEquals("LLLLW", form.toString());
        assertEquals("Msasani Eagles", text(t, R.id.tv_home_team_name));
        // The match container opens match 24, the same match whose home team the previous
        // assertion reads.
        t.findViewById(R.id.match_container).performClick();
        assertEquals("24", ((Match) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("match")).getId());

        // the logo's vibrant colour goes to the toolbar and the tabs
        TabLayout tabs = t.findViewById(R.id.tabs);
        // The tabs get a ColorDrawable only once the colour is ready, and the collapsing toolbar
        // must get the same colour.
        assertTrue(Device.runUntil(() -> tabs.getBackground() instanceof ColorDrawable, 10000));
        assertEquals(((ColorDrawable) tabs.getBackground()).getColor(),
                ((ColorDrawable) ((CollapsingToolbarLayout) t.findViewById(R.id.toolbar_layout)).getBackground()).getColor());

        ViewPager pager = t.findViewById(R.id.view_pager);
        // Page 1 is the team's matches. Its first row shows "0 - 1" as a win for this team and
        // opens match 3.
        ListView matches = page(pager, 1).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> matches.getAdapter() != null, 10000));
        View first = row(matches, 0);
        assertEquals("0 - 1", text(first, R.id.tv_time_or_score));
        assertEquals("W", text(first, R.id.result_status));
        row(matches, 0).performClick();
        assertEquals("3", ((Match) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("match")).getId());

        ListView players = page(pager, 2).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> players.getAdapter() != null, 10000));
        // Page 2 lists twelve players; row 0 is the goalkeeper with name, position and nationality
        // code.
        assertEquals(12, players.getAdapter().getCount());
        View keeper = row(players, 0);
        assertEquals("Salum Mwakyusa", text(keeper, R.id.name));
        assertEquals("Goalkeeper", text(keeper, R.id.position));
        assertEquals("TZ", text(keeper, R.id.nationality));

        // Page 3 shows the team's competition standing. Team 6 sits in the second group's table at
        // child 4.
        ViewGroup tables = page(pager, 3).getView().findViewById(R.id.ll);
        assertTrue(Device.runUntil(() -> tables.getChildCount() == 2, 10000));
        TableLayout groupB = tables.getChildAt(1).findViewById(R.id.table);
        View own = groupB.getChildAt(4), other = groupB.getChildAt(3);
        assertEquals("Mkwawa Warriors", text(own, R.id.name));
        // Background drawables are compared by the resource id they were created from, because the
        // highlight and plain backgrounds differ only by resource.
        assertEquals(R.drawable.horizontal_bottom_line_highlight_bg, shadowOf(own.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.horizontal_bottom_line_bg, shadowOf(other.getBackground()).getCreatedFromResId());
    }

    /**
     * Rebinding a recycled row must clear the live marker when the new match is played or not yet
     * played.
     */
    @Test
    public void aTeamsLiveMatchRowReusedForAPlayedOrComingMatchLosesItsLiveMarker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("team", new Team("7", "Msasani Eagles", "MSE", "msasani-eagles.png"));
        TeamActivity t = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        ListView matches = page(t.findViewById(R.id.view_pager), 1).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> matches.getAdapter() != null, 10000));
        // Each index keeps the last match of its status found in the loop, and -1 means none was
        // found.
        int live = -1, played = -1, coming = -1;
        for (int i = 0; i < matches.getAdapter().getCount(); i++) {
            Match.Status status = ((Match) matches.getAdapter().getItem(i)).getStatus();
            if (status == Match.Status.LIVE) live = i;
            if (status == Match.Status.PLAYED) played = i;
            if (status == Match.Status.NOT_PLAYED) coming = i;
        }
        View row = row(matches, live);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status).getVisibility());
        // the list hands the live match's row over to the next match it shows
        row = matches.getAdapter().getView(played, row, matches);
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
        // A played match shows its result instead of the live status.
        assertEquals(View.VISIBLE, row.findViewById(R.id.result_status).getVisibility());
        // The row is first rebound to the live match, so its marker is on, and then rebound to the
        // coming match, which must hide it again.
        row = matches.getAdapter().getView(coming, matches.getAdapter().getView(live, row, matches), matches);
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
    }

    /**
     * Opens a competition screen with a serializable Competition extra. Only id, name and type
     * vary; the image path is fixed.
     */
    private static CompetitionActivity open(String id, String name, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class)
                .putExtra("competition", new Competition(id, name, "/images/competitions/x.png", type));
        return Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
    }

    /** Taps a bottom-bar item and returns the fragment it shows. */
    private static Fragment tab(CompetitionActivity c, int navId) {
        // Device.run(100) lets the fragment transaction finish before the fragment in R.id.content
        // is read.
        c.findViewById(navId).performClick();
        Device.run(100);
        return c.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static Fragment page(ViewPager pager, int position) {
        // Without smooth scrolling the page becomes current at once. With a fragment pager
        // adapter, instantiateItem then returns the fragment already added for that position.
        pager.setCurrentItem(position, false);
        Device.run(100);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a new row, so the row's listeners are its
        // own.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static Team team(ListView lv, int position) {
        // Returns the adapter's item at that position, cast to Team.
        return (Team) lv.getAdapter().getItem(position);
    }

    private static Team team(Intent intent) {
        // Reads the Team passed to the next screen as the "team" extra.
        return (Team) intent.getSerializableExtra("team");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
