/*
 * Exercises the boulder list screen from sign-in to detail screens under Robolectric. Each list
 * test first signs a climber in with signIn, seeds rooms, problems, climbs and favourites through
 * the base helpers, opens BoulderListActivity with openList and waits for loaded before reading
 * any row. rows and row force a tall layout so every adapter position has a bound holder.
 * expectRows polls because the filter sorts and counts off the main thread, openFilter and pick
 * drive the filter dialog, and counter reads its summary. The last test checks GradeUtils
 * positions and names across English and Spanish.
 */
package com.welrera.pablo.pasos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.welrera.pablo.pasos.boulderlist.BoulderListActivity;
import com.welrera.pablo.pasos.boulderlist.climber.ClimberDetailActivity;
import com.welrera.pablo.pasos.utils.GradeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J15, J22: the boulder list of a room, its filter, its climbers and shared links. */
public class BoulderListTest extends AppTestBase {

    /** The climber signs in with a default room and has already answered the notifications dialog. */
    static int signIn(String id, String name) throws Exception {
        // The climber is added first with no room so a room can be created under their id; the
        // second addClimber call then records that room as their default.
        addClimber(id, name, null);
        int room = addRoom(id, unique("Room"));
        addClimber(id, name, room);
        rememberAccount(id, name);
        // Setting the first-time flag to false keeps the notifications dialog away. commit writes
        // synchronously, so an activity built right after sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE)
                .edit().putBoolean("com.welrera.pablo.pasos.firsttime", false).commit();
        // Callers add problems to this room, which is the one the list opens on when the intent
        // names no room.
        return room;
    }

    /** Climber ids travel in URL paths: no spaces. */
    static String id(String prefix) {
        // A space in the unique name becomes an underscore, so the id can sit in a path segment
        // unescaped.
        return unique(prefix).replace(' ', '_');
    }

    static BoulderListActivity openList(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, but the rows arrive later,
        // hence the wait.
        BoulderListActivity a = Robolectric.buildActivity(BoulderListActivity.class, intent).setup().get();
        idleUntil(() -> loaded(a));
        return a;
    }

    /** The rows are sorted and counted on the filter's own thread: shown once the counter is. */
    static boolean loaded(Activity a) {
        // An empty room shows the empty view and may leave the counter blank, so both cases end
        // the wait; checking only the counter would hang on an empty room.
        return a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE || !counter(a).isEmpty();
    }

    /** Lays the list out tall enough for every row; names of the rows, "ad" for ad rows. */
    static List<String> rows(Activity a) {
        return rows(a, R.id.boulder_list);
    }

    static List<String> rows(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        // An exact 1000×20000 px measure and layout makes the RecyclerView bind a holder for every
        // position, so findViewHolderForAdapterPosition does not return null for rows below a
        // phone-sized screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Ad rows are AdView item views with no name text. Climber rows keep the name in
            // climbername, every other list in bouldername.
            names.add(row instanceof AdView ? "ad" : text(row, listId == R.id.climber_list ? R.id.climbername : R.id.bouldername));
        }
        return names;
    }

    static View row(Activity a, String name) {
        return row(a, R.id.boulder_list, name);
    }

    static View row(Activity a, int listId, String name) {
        RecyclerView rv = a.findViewById(listId);
        // If the name is not listed, indexOf gives -1 and no holder is found, so callers wait for
        // the row before asking for it.
        int i = rows(a, listId).indexOf(name);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void j13ListsTheDefaultRoomWithPagesRowsAdsCounterAndOpensDetail() throws Exception {
        String me = id("me"), name = unique("Ana");
        int room = signIn(me, name);
        String[] ids = new String[5];
        // P0 to P3 are graded 6A and P4 Green, so the counter must include a colour grade. P4 is
        // the one climbed and favourited below.
        for (int i = 0; i < 5; i++) ids[i] = addProblem(me, room, "P" + i, i < 4 ? "6A" : "Green");
        post("addclimb", me, "boulderid", ids[4], "tries", "2");
        post("addfav", me, "boulderid", ids[4]);

        String emptyName = unique("Empty");
        addRoom(me, emptyName);

        BoulderListActivity a = openList(new Intent());

        ViewPager pager = a.findViewById(R.id.vpPager);
        assertEquals("Boulders", pager.getAdapter().getPageTitle(0));
        assertEquals("Climbers", pager.getAdapter().getPageTitle(1));
        List<String> strip = new ArrayList<>();
        // The strip is the pager's first child and may hold more views than the two titles, so
        // only containment is checked.
        PagerTabStrip tabs = (PagerTabStrip) pager.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) strip.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertTrue(strip.toString(), strip.containsAll(Arrays.asList("Boulders", "Climbers")));

        // The newest problem comes first. Here ads sit at positions 0 and 5 around the problem
        // rows.
        assertEquals(Arrays.asList("ad", "P4", "P3", "P2", "P1", "ad", "P0"), rows(a));
        View p4 = row(a, "P4");
        assertEquals("Green", text(p4, R.id.boulderdifficulty));
        assertEquals(name, text(p4, R.id.bouldercreator));
        // Two-digit date fields and a 24-hour style time. The regex does not fix whether day or
        // month comes first.
        assertTrue(text(p4, R.id.boulderdate).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Climbed", text(p4, R.id.boulderclimbed));
        assertEquals("1", text(p4, R.id.list_favourite));
        // The star's resource tells favourited rows from others; the number on it is the favourite
        // count.
        assertEquals(android.R.drawable.btn_star_big_on,
                shadowOf(p4.findViewById(R.id.list_favourite).getBackground()).getCreatedFromResId());
        // The row image loads asynchronously; P4 is re-fetched on each poll because its holder can
        // be rebound.
        idleUntil(() -> ((ImageView) row(a, "P4").findViewById(R.id.boulderimage)).getDrawable() != null);
        assertEquals("Not climbed", text(row(a, "P3"), R.id.boulderclimbed));
        assertEquals("0", text(row(a, "P3"), R.id.list_favourite));
        assertEquals(android.R.drawable.btn_star_big_off,
                shadowOf(row(a, "P3").findViewById(R.id.list_favourite).getBackground()).getCreatedFromResId());
        // The colour-graded P4 is counted too: five problems with no grade bound.
        assertEquals("5 problems (all grades)", text(a.getWindow().getDecorView(), R.id.boulder_problem_counter));

        row(a, "P2").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BoulderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the problem ids in display order with ads dropped. Its position is the
        // index in that array: P2 is at 2, although its adapter position is 3 because of the
        // leading ad.
        assertArrayEquals(new String[]{ids[4], ids[3], ids[2], ids[1], ids[0]}, detail.getStringArrayExtra("boulder_ids"));
        assertEquals(2, detail.getIntExtra("boulder_pos", -1));

        // another room, picked in the autocomplete, is empty
        AutoCompleteTextView rooms = a.findViewById(R.id.autoCompleteRooms);
        // Driven as a user would: focus, type, wait for suggestions, open the dropdown, move onto
        // the entry and complete.
        rooms.requestFocus();
        rooms.setText(emptyName);
        // The adapter filters asynchronously. Waiting for exactly the one unique room means
        // completion cannot land on another room.
        idleUntil(() -> rooms.getAdapter().getCount() == 1 && emptyName.equals(rooms.getAdapter().getItem(0).toString()));
        rooms.performClick(); // the field's own listener shows the suggestions
        idleFor(100);
        // DPAD_DOWN highlights the first suggestion so performCompletion has an entry to commit.
        rooms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        rooms.performCompletion();
        // Choosing the room reloads the list; a room with no problems shows the empty view and
        // hides the list.
        idleUntil(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(emptyName, rooms.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.boulder_list).getVisibility());
    }

    /** The problems the list shows, in order, once the filter has been applied (ads left out). */
    static void expectRows(Activity a, String... names) throws Exception {
        List<String> want = Arrays.asList(names);
        // Polls every 50 ms for up to 5 s because the filter pass runs on its own thread. The last
        // snapshot is asserted anyway, so a timeout reports the rows actually shown.
        long end = System.currentTimeMillis() + 5000;
        List<String> got;
        do {
            idleFor(50);
            got = new ArrayList<>(rows(a));
            // Ads are dropped so expectations do not depend on where ads fall.
            got.removeIf("ad"::equals);
        } while (!got.equals(want) && System.currentTimeMillis() < end);
        assertEquals(want, got);
    }

    static AlertDialog openFilter(Activity a) throws Exception {
        a.findViewById(R.id.filter_button).performClick();
        // The idle lets the dialog show before it is taken as the latest one.
        idleFor(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the entry shown as label in one of the dialog's spinners. */
    static void pick(AlertDialog d, int spinnerId, String label) throws Exception {
        Spinner s = d.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            // Entries are matched by label, not index, so tests do not depend on where the grade
            // list places each grade. The idle lets the selection listener run.
            if (label.equals(s.getAdapter().getItem(i).toString())) {
                s.setSelection(i);
                idleFor(100);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    static String counter(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.boulder_problem_counter);
    }

    @Test
    public void j14FiltersByGradeNotClimbedOutdatedSortsAndClears() throws Exception {
        String me = id("me"), other = id("other");
        int room = signIn(me, unique("Eva"));
        addClimber(other, unique("Olga"), room);
        // Cc is created first and is therefore oldest. Xx, created last, is then marked invalid.
        addProblem(me, room, "Cc", "6A");
        String aa = addProblem(me, room, "Aa", "7A");
        String bb = addProblem(me, room, "Bb", "5");
        String dd = addProblem(me, room, "Dd", "Green");
        String xx = addProblem(me, room, "Xx", "6B");
        post("addclimb", me, "boulderid", aa, "tries", "1");
        post("addfav", me, "boulderid", bb);
        post("addfav", other, "boulderid", bb);
        post("addfav", other, "boulderid", dd);
        // Marking Xx invalid makes it outdated, which the default filter hides.
        post("updateboulder", me, "id", xx, "invalid", "true");

        BoulderListActivity a = openList(new Intent());
        // Newest first, with Xx missing until the outdated box is checked.
        expectRows(a, "Dd", "Bb", "Aa", "Cc");
        assertEquals("4 problems (all grades)", counter(a));

        AlertDialog d = openFilter(a);
        pick(d, R.id.spinner_grade1, "6A");
        pick(d, R.id.spinner_grade2, "7A");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 6A–7A keeps Aa (7A) and Cc (6A) and drops Bb (5) and Dd (Green); Xx (6B) is in range but
        // still outdated.
        expectRows(a, "Aa", "Cc");
        assertEquals("2 problems (6A - 7A)", counter(a));

        d = openFilter(a);
        // "Grade" is the entry that leaves a bound open; with both bounds open, every grade
        // passes.
        pick(d, R.id.spinner_grade1, "Grade");
        pick(d, R.id.spinner_grade2, "Grade");
        ((CheckBox) d.findViewById(R.id.check_not_climbed)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.check_outdated)).setChecked(true);
        pick(d, R.id.spinner_sort, "Favourites");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Not climbed drops Aa, and outdated brings Xx back. Bb has two favourites and Dd one; Xx
        // and Cc have none and keep newest-first order.
        expectRows(a, "Bb", "Dd", "Xx", "Cc");
        assertEquals("4 problems (all grades, Not climbed)", counter(a));

        d = openFilter(a);
        pick(d, R.id.spinner_sort, "Name");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The not-climbed and outdated choices stay when only the sort changes.
        expectRows(a, "Bb", "Cc", "Dd", "Xx");

        d = openFilter(a);
        // The neutral button clears the filter, so the default rows and counter return.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        expectRows(a, "Dd", "Bb", "Aa", "Cc"); // the reload's rows show before its filter pass counts them
        idleUntil(() -> "4 problems (all grades)".equals(counter(a)));
    }

    /** A bound left open stays on the scale of the other one: numbers end at 8C, colours start at Green. */
    @Test
    public void openGradeBoundStaysOnTheOtherBoundsScale() throws Exception {
        String me = id("me");
        int room = signIn(me, unique("Ines"));
        // Each problem is named after its grade, so the row names show which grades passed.
        for (String g : new String[]{"7A", "8C", "Green", "Yellow", "Orange", "6A"}) addProblem(me, room, g, g);
        BoulderListActivity a = openList(new Intent());

        AlertDialog d = openFilter(a);
        // Only an upper bound on the colour scale: Green and Yellow pass and no number grade does.
        // The empty lower bound leaves a blank before " - " in the counter.
        pick(d, R.id.spinner_grade2, "Yellow");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expectRows(a, "Yellow", "Green");
        assertEquals("2 problems ( - Yellow)", counter(a));

        d = openFilter(a);
        // Only a lower bound on the number scale: 7A and 8C pass and no colour does.
        pick(d, R.id.spinner_grade1, "7A");
        pick(d, R.id.spinner_grade2, "Grade");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expectRows(a, "8C", "7A");
        assertEquals("2 problems (7A - )", counter(a));
    }

    @Test
    public void j15ClimbersPageOpensClimberWithInfoClimbsAndCreations() throws Exception {
        String me = id("me"), other = id("other"), otherName = unique("Zoe");
        // opened before anyone signs in: the sign-in starts, every page builds, no loading dialog stays
        ClimberDetailActivity early = Robolectric.buildActivity(ClimberDetailActivity.class, new Intent().putExtra("CLIMBER_ID", other)).setup().get();
        ((ViewPager) early.findViewById(R.id.vpPager)).setCurrentItem(2);
        // Waits until the early activity has no request pending, so each page has had its answer.
        idleUntil(noRequests(early));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        int room = signIn(me, unique("Ada"));
        addClimber(other, otherName, room);
        String mine = addProblem(me, room, "Mine", "6A");
        addProblem(other, room, "Hers", "Blue");
        // The other climber climbs the problem created by the signed-in one, so the other's climbs
        // page lists Mine and their creations page lists Hers.
        post("addclimb", other, "boulderid", mine, "tries", "4");

        BoulderListActivity a = openList(new Intent());
        RecyclerView climbers = a.findViewById(R.id.climber_list); // its own request, maybe still on the way
        // The climber list loads with its own request, so the wait covers the adapter, the
        // visibility and the name.
        idleUntil(() -> climbers.getAdapter() != null && climbers.getVisibility() == View.VISIBLE
                && rows(a, R.id.climber_list).contains(otherName));
        row(a, R.id.climber_list, otherName).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(other, intent.getStringExtra("CLIMBER_ID"));

        ClimberDetailActivity c = Robolectric.buildActivity(ClimberDetailActivity.class, intent).setup().get();
        ViewPager pager = c.findViewById(R.id.vpPager);
        assertEquals(Arrays.asList("Info", "Climbs", "Creations"), Arrays.asList(pager.getAdapter().getPageTitle(0),
                pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
        idleUntil(() -> otherName.equals(text(pager, R.id.basicinfo_username)));
        // Both climbers have the room from signIn as default, so the list's room field gives the
        // expected name.
        assertEquals("Default room: " + text(a.getWindow().getDecorView(), R.id.autoCompleteRooms),
                text(pager, R.id.basicinfo_defaultroom));
        idleUntil(() -> ((RecyclerView) c.findViewById(R.id.user_climb_list)).getAdapter() != null);
        // The climbs list starts with an ad row, like the boulder list.
        assertEquals(Arrays.asList("ad", "Mine"), rows(c, R.id.user_climb_list));
        // The creations list may not exist until the third page is shown, hence the null check in
        // the wait.
        pager.setCurrentItem(2);
        // The wait repeats findViewById on each poll because the list view may appear only after
        // the page is built.
        idleUntil(() -> c.findViewById(R.id.user_creations_list) != null
                && ((RecyclerView) c.findViewById(R.id.user_creations_list)).getAdapter() != null);
        assertEquals(Arrays.asList("ad", "Hers"), rows(c, R.id.user_creations_list));
    }

    @Test
    public void j22SharedRoomAndProblemLinksOpenThem() throws Exception {
        String me = id("me");
        signIn(me, unique("Lea"));
        String roomName = unique("Linked room");
        int room = addRoom(me, roomName);
        String problem = addProblem(me, room, "Linked", "6A");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

        // A view intent whose path ends with the room id.
        Intent roomLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/boulderroom/" + room));
        // resolveActivity matches the link against the manifest's intent filters, as a tapped link
        // would be.
        assertEquals(BoulderListActivity.class.getName(), pm.resolveActivity(roomLink, 0).activityInfo.name);
        BoulderListActivity a = openList(roomLink);
        // The list opens on the linked room instead of the climber's default room.
        assertEquals(roomName, text(a.getWindow().getDecorView(), R.id.autoCompleteRooms));
        expectRows(a, "Linked");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mShare));
        // Share starts a chooser; the text to share sits in the wrapped intent.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Boulder problems of the room " + roomName + "\nhttp://app.example/boulderroom/" + room,
                shared.getStringExtra(Intent.EXTRA_TEXT));

        row(a, "Linked").performClick();
        BoulderDetailActivity detail = BoulderDetailTest.open(shadowOf(a).getNextStartedActivity());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mShare));
        shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Look at this boulder problem:\nhttp://app.example/boulderproblem/" + problem, text);

        // The link is cut from the shared text at "http", then resolved and opened as a tapped
        // link would be.
        Intent problemLink = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("http"))));
        assertEquals(BoulderDetailActivity.class.getName(), pm.resolveActivity(problemLink, 0).activityInfo.name);
        // The detail title shows the problem name with its grade in parentheses.
        assertEquals("Linked (6A)", BoulderDetailTest.title(BoulderDetailTest.open(problemLink)));
    }

    /** Grades are stored as typed in either language and shown in the reader's. */
    @Test
    @Config(qualifiers = "es")
    public void gradesMatchAcrossEnglishAndSpanish() {
        Context app = RuntimeEnvironment.getApplication();
        GradeUtils grades = GradeUtils.getInstance(app);
        // The "es" qualifier makes Spanish the app configuration's locale.
        Locale es = app.getResources().getConfiguration().locale;
        // Number grades take low positions (4 at 1, 6A at 5, 8C at 21) and colours follow from 22
        // to 28. English and Spanish names give the same position, and an unknown name gives 0.
        assertEquals(Arrays.asList(1, 5, 21, 22, 22, 28, 28, 0), Arrays.asList(grades.getPosition("4"), grades.getPosition("6A"),
                grades.getPosition("8C"), grades.getPosition("Green"), grades.getPosition("Verde"),
                grades.getPosition("Black"), grades.getPosition("Negro"), grades.getPosition("Pink")));
        // Names come back in Spanish. Position 0 and position 29, just past the last colour, both
        // give an empty string.
        assertEquals(Arrays.asList("6A", "8C", "Verde", "Negro", "", ""), Arrays.asList(grades.getGradeString(es, 5),
                grades.getGradeString(es, 21), grades.getGradeString(es, 22), grades.getGradeString(es, 28),
                grades.getGradeString(es, 29), grades.getGradeString(es, 0)));
        // A Spanish name read in English gives the English name, through the shared position.
        assertEquals("Green", grades.getGradeString(Locale.ENGLISH, grades.getPosition("Verde")));
        Locale.setDefault(Locale.ENGLISH); // the reader's language, not the device's, picks the names
        assertEquals("Verde", grades.getGradeString(es, 22));
    }
}
