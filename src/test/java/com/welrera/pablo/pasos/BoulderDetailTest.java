/*
 * Robolectric tests of BoulderDetailActivity against the local server. Each test seeds climbers, a
 * room and problems through the base helpers, and opens the screen from a list row, a link or a
 * boulder_id extra. It then drives the screen's views and checks both what the screen shows and
 * the server's copy of the problem. All waits build on idleUntil: open waits for the toolbar
 * title, settle for no requests in flight and a touchable window, and untilServer polls the
 * server's JSON. Two tests hold the server's monitor so the screen's first requests stay
 * unanswered while the test acts, and the last test checks the age texts of Utils.getTimeDiff
 * directly.
 */
package com.welrera.pablo.pasos;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.welrera.pablo.pasos.boulderlist.BoulderListActivity;
import com.welrera.pablo.pasos.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static com.welrera.pablo.pasos.BoulderListTest.id;
import static com.welrera.pablo.pasos.BoulderListTest.signIn;
import static com.welrera.pablo.pasos.BoulderListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16-J21: the detail of a problem and what a climber does on it. */
public class BoulderDetailTest extends AppTestBase {

    /**
     * Lets 50 ms of main looper time pass after setup so the menu exists, then treats a non-null
     * title as the sign that the problem arrived before settling.
     */
    static BoulderDetailActivity open(Intent intent) throws Exception {
        BoulderDetailActivity a = Robolectric.buildActivity(BoulderDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // first frame: the toolbar's menu
        idleUntil(() -> title(a) != null);
        settle(a);
        return a;
    }

    /**
     * While a problem loads the window takes no touches: wait for it as a user would, and for every
     * request the screen has sent (a finished request may start a reload).
     */
    static void settle(BoulderDetailActivity a) throws Exception {
        // The in-flight set is captured once here, so this must run after setup has created the
        // screen's connector.
        BooleanSupplier done = noRequests(a);
        idleUntil(() -> done.getAsBoolean()
                && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /** Opened from a push notification: only the problem's id. */
    static BoulderDetailActivity open(String problem) throws Exception {
        return open(new Intent().putExtra("boulder_id", problem));
    }

    /** The toolbar's menu as the user sees it, after the frame that rebuilds it. */
    static Menu menu(BoulderDetailActivity a) {
        // The menu is read from my_toolbar_boulders, a different toolbar from detail_toolbar,
        // which holds the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((Toolbar) a.findViewById(R.id.my_toolbar_boulders)).getMenu();
    }

    static String title(BoulderDetailActivity a) {
        CharSequence t = ((Toolbar) a.findViewById(R.id.detail_toolbar)).getTitle();
        // Null until the screen has set a title, which is what open waits on.
        return t == null ? null : t.toString();
    }

    /** Text of row i of a list with a header (ListView row 0 is the header). */
    static String listRow(BoulderDetailActivity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        // Asks the adapter for position i + 1 with no recycled view, so data row 0 is list row 1;
        // this builds a fresh view rather than reading one on screen.
        return ((TextView) list.getAdapter().getView(i + 1, null, list)).getText().toString();
    }

    static JsonObject onServer(String problem, String viewer) throws Exception {
        return get("/boulderproblem/" + problem + "/" + viewer).getAsJsonObject();
    }

    /** Waits until the server's copy of the problem, as the viewer sees it, meets the condition. */
    static void untilServer(String problem, String viewer, Predicate<JsonObject> condition) throws Exception {
        // Polls the server on each pass; a failed request is wrapped in AssertionError because
        // BooleanSupplier cannot throw checked exceptions.
        idleUntil(() -> {
            try {
                return condition.test(onServer(problem, viewer));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static void swipe(View v, float fromX, float toX) {
        // Both events share down time t, and the up event comes 100 ms later, at y 100; from 400
        // to 100 the finger moves 300 pixels right to left.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * Returns 0 when the climber has no entry in climbs, so a wait for a positive count keeps
     * polling until the climb is stored.
     */
    static int tries(JsonObject problem, String climber) {
        for (JsonElement c : problem.getAsJsonArray("climbs")) {
            if (climber.equals(c.getAsJsonObject().get("climberid").getAsString())) {
                return c.getAsJsonObject().get("tries").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void j16ShowsDetailFromListRowWithSwipeFromLinkAndFromPush() throws Exception {
        String me = id("me"), other = id("other"), otherName = unique("Rita");
        int room = signIn(me, unique("Pia"));
        addClimber(other, otherName, room);
        String first = addProblem(other, room, "First", "5");
        // Two problems give the detail a neighbour to swipe to; only Second gets a climb with 3
        // tries and a comment.
        String second = addProblem(other, room, "Second", "Blue");
        post("addclimb", other, "boulderid", second, "tries", "3");
        post("addcomment", other, "boulderid", second, "text", "Nice one");

        BoulderListActivity list = BoulderListTest.openList(new Intent());
        BoulderListTest.row(list, "Second").performClick();
        // The detail is started with the exact intent the list fired for that row.
        BoulderDetailActivity a = open(shadowOf(list).getNextStartedActivity());
        assertEquals("Second (Blue)", title(a));
        String subtitle = ((Toolbar) a.findViewById(R.id.detail_toolbar)).getSubtitle().toString();
        // The subtitle is the creator's name, then a date of five two-digit fields in parentheses:
        // three separated by slashes and two by a colon.
        assertTrue(subtitle, subtitle.matches(otherName + " \\(\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d\\)"));
        PhotoView photo = a.findViewById(R.id.photo_view_readonly);
        idleUntil(() -> photo.getDrawable() != null);
        assertEquals("1 climbs", text(a.getWindow().getDecorView(), R.id.numclimbs));
        assertEquals("1 comments", text(a.getWindow().getDecorView(), R.id.numcomments));
        assertTrue(listRow(a, R.id.list_climbs, 0).matches(otherName + ", 3 tries \\(.* ago\\)"));
        assertTrue(listRow(a, R.id.list_comments, 0).matches(otherName + " Nice one \\(.* ago\\)"));
        // Tapping one count shows its list and hides the other, so only one list is visible at a
        // time.
        a.findViewById(R.id.numclimbs).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_climbs).getVisibility());
        a.findViewById(R.id.numcomments).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_comments).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list_climbs).getVisibility());
        // On Second only the right arrow shows; after the swipe to First the arrows swap.
        assertEquals(View.GONE, a.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_right).getVisibility());

        swipe(photo, 400, 100); // right to left: the next row
        // The title changes only once the next problem has loaded, so the test waits on it instead
        // of asserting at once.
        idleUntil(() -> "First (5)".equals(title(a)));
        assertEquals("0 climbs", text(a.getWindow().getDecorView(), R.id.numclimbs));
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.arrow_right).getVisibility());
        swipe(photo, 100, 400);
        idleUntil(() -> "Second (Blue)".equals(title(a)));

        // A VIEW intent whose URI path ends with the id opens the same problem; opened this way,
        // the right arrow is hidden.
        BoulderDetailActivity linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/boulderproblem/" + first)));
        assertEquals("First (5)", title(linked));
        assertEquals(View.GONE, linked.findViewById(R.id.arrow_right).getVisibility());
        assertEquals("Second (Blue)", title(open(second)));

        // left before its problem arrived (the server answers once it is): the next screen still
        // gets its own loading dialog
        BoulderDetailActivity left;
        // Holding the server's monitor keeps the first problem's request unanswered until finish
        // has run.
        synchronized (server) {
            left = Robolectric.buildActivity(BoulderDetailActivity.class, new Intent().putExtra("boulder_id", first)).setup().get();
            left.finish();
        }
        // Waits for the finished screen's request to end before the next screen is built.
        idleUntil(noRequests(left));
        BoulderDetailActivity next = Robolectric.buildActivity(BoulderDetailActivity.class, new Intent().putExtra("boulder_id", second)).setup().get();
        // The newest dialog must belong to the new screen, not to the finished one.
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void j17ChecksClimbedChangesTriesAndUnchecks() throws Exception {
        String me = id("me"), other = id("other");
        int room = signIn(me, unique("Uma"));
        addClimber(other, unique("Vic"), room);
        String problem = addProblem(other, room, "Roof", "6B");
        BoulderDetailActivity a = open(problem);
        Spinner tries = a.findViewById(R.id.spinner_tries);
        CheckBox climbed = a.findViewById(R.id.button_climbed);
        Menu menu = menu(a);
        assertFalse(menu.findItem(R.id.deleteboulder).isVisible()); // not the creator
        assertFalse(menu.findItem(R.id.editboulder).isVisible());

        // Spinner position p stands for p + 1 tries, so position 2 is 3 tries; with the climb
        // unchecked, the empty climbs array shows that nothing was stored.
        tries.setSelection(2);
        settle(a);
        assertEquals(0, onServer(problem, me).getAsJsonArray("climbs").size());
        climbed.performClick();
        // tries() stays 0 until the climb arrives, so this polls until the server holds 3 tries
        // for me.
        untilServer(problem, me, p -> tries(p, me) == 3);
        settle(a);
        assertEquals("1 climbs", text(a.getWindow().getDecorView(), R.id.numclimbs));

        // With the climb checked, moving the spinner alone updates the stored tries: position 4
        // gives 5.
        tries.setSelection(4);
        untilServer(problem, me, p -> tries(p, me) == 5);
        settle(a);

        // Unchecking removes the climb: the count drops to 0, the list keeps only its header and
        // the spinner returns to position 0.
        climbed.performClick();
        untilServer(problem, me, p -> !p.get("climbed").getAsBoolean());
        idleUntil(() -> "0 climbs".equals(text(a.getWindow().getDecorView(), R.id.numclimbs)));
        assertEquals(1, ((ListView) a.findViewById(R.id.list_climbs)).getCount()); // the header only
        assertEquals(0, tries.getSelectedItemPosition());
    }

    @Test
    public void j18MarksProblemInvalid() throws Exception {
        String me = id("me"), other = id("other");
        int room = signIn(me, unique("Noa"));
        addClimber(other, unique("Max"), room);
        String problem = addProblem(other, room, "Old", "6C");
        BoulderDetailActivity a = open(problem);
        a.findViewById(R.id.button_invalid).performClick();
        untilServer(problem, me, p -> p.get("invalid").getAsBoolean());
    }

    @Test
    public void j19FavouritesOnAndOffAndListsWhoFavoured() throws Exception {
        // still waiting for the sign-in: a long press on the star has nobody to list
        BoulderDetailActivity waiting = Robolectric.buildActivity(BoulderDetailActivity.class, new Intent().putExtra("boulder_id", "1")).setup().get();
        // performLongClick returns true only if the long press was handled, even though no user or
        // problem has loaded yet.
        assertTrue(waiting.findViewById(R.id.favorite_button).performLongClick());

        String me = id("me"), other = id("other"), otherName = unique("Kai");
        int room = signIn(me, unique("Lu"));
        addClimber(other, otherName, room);
        String problem = addProblem(other, room, "Slab", "4+");
        // The other climber favours the problem first, so the star shows 1 and stays unchecked for
        // me.
        post("addfav", other, "boulderid", problem);
        BoulderDetailActivity a = open(problem);
        ToggleButton fav = a.findViewById(R.id.favorite_button);
        assertEquals("1", fav.getText().toString());
        assertFalse(fav.isChecked());

        fav.performLongClick();
        // The toast lists the favouring climber's name followed by " | ".
        assertEquals("Fav by: " + otherName + " | ", ShadowToast.getTextOfLatestToast());

        fav.performClick();
        untilServer(problem, me, p -> p.get("isfavourite").getAsBoolean());
        // The count on the star rises to 2 only after the reply reaches the main looper.
        idleUntil(() -> "2".equals(fav.getText().toString()));

        // opened again: the star shows the favourite without sending it to the server once more
        ActivityController<BoulderDetailActivity> opening = Robolectric.buildActivity(BoulderDetailActivity.class, new Intent().putExtra("boulder_id", problem));
        List<String> sent = new ArrayList<>();
        synchronized (server) { // nothing is answered before the screen's requests are watched
            opening.setup();
            ((RequestQueue) field(opening.get(), "pasosWSConnector", "queue")).addRequestFinishedListener(r -> sent.add(r.getUrl()));
        }
        BoulderDetailActivity again = opening.get();
        idleUntil(() -> title(again) != null);
        settle(again);
        assertTrue(((ToggleButton) again.findViewById(R.id.favorite_button)).isChecked());
        // No finished URL may contain "fav": restoring the checked star must not send the
        // favourite again.
        assertFalse(sent.toString(), sent.toString().contains("fav"));

        // Back on the first screen, a click unchecks the star, and the count returns to 1.
        fav.performClick();
        untilServer(problem, me, p -> !p.get("isfavourite").getAsBoolean());
        idleUntil(() -> "1".equals(fav.getText().toString()));
    }

    @Test
    public void j20AddsCommentAndRefusesEmptyOne() throws Exception {
        String me = id("me"), name = unique("Ona");
        int room = signIn(me, name);
        String problem = addProblem(me, room, "Arete", "7B");
        BoulderDetailActivity a = open(problem);

        a.findViewById(R.id.addcomment).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with no text must be refused with an error toast, which appears after a short
        // idle.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("Error: the comment is empty", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.addcomment).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is the first EditText found in the dialog's view tree.
        EditText input = findEditText(d.getWindow().getDecorView());
        input.setText("Great moves");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilServer(problem, me, p -> p.getAsJsonArray("comments").size() == 1);
        assertEquals("Great moves", onServer(problem, me).getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());
        idleUntil(() -> "1 comments".equals(text(a.getWindow().getDecorView(), R.id.numcomments)));
        // A row starts with the author's name and the comment, then the age in parentheses.
        assertTrue(listRow(a, R.id.list_comments, 0).startsWith(name + " Great moves ("));
    }

    static EditText findEditText(View v) {
        // Depth-first search that returns the first EditText in child order, or null if there is
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void j21DeletesOwnProblemAfterConfirming() throws Exception {
        String me = id("me");
        int room = signIn(me, unique("Teo"));
        String problem = addProblem(me, room, "Mine", "6A+");
        BoulderDetailActivity a = open(problem);
        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.deleteboulder).isVisible());
        // performIdentifierAction runs the item's action as a tap would, with flags 0.
        menu.performIdentifierAction(R.id.deleteboulder, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the problem on the server, as its unchanged name shows.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(a);
        assertEquals("Mine", onServer(problem, me).get("problemname").getAsString());

        a.showAds(); // a later billing answer rebuilds the menu
        menu = menu(a);
        assertTrue(menu.findItem(R.id.deleteboulder).isVisible());
        menu.performIdentifierAction(R.id.deleteboulder, 0);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this boulder problem?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A confirmed delete finishes the screen, and the server then answers "error" for the
        // removed id.
        idleUntil(a::isFinishing);
        assertEquals("Boulder problem deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("error", onServer(problem, me).get("result").getAsString());
    }

    /** Climbs and comments tell their age in the largest whole unit; the future counts as now. */
    @Test
    public void agoTextsUseTheLargestWholeUnit() {
        // now is read once, so each age is an exact offset from it; min and day are in
        // milliseconds.
        long now = System.currentTimeMillis(), min = 60_000, day = 24 * 60 * min;
        // Traced: -min lies in the future and reads 0 seconds; 90 min floors to 1 hour; 3 days
        // stays in days; 400 days is 57 weeks, since 400 / 7 is about 57.1; only 0 and 1 take the
        // singular.
        long[] ages = {-min, 1_000, 59_000, 2 * min, 90 * min, 3 * day, 400 * day};
        List<String> texts = new ArrayList<>();
        for (long age : ages) texts.add(Utils.getTimeDiff(new Date(now - age), RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("0 second ago", "1 second ago", "59 seconds ago", "2 minutes ago", "1 hour ago",
                "3 days ago", "57 weeks ago"), texts);
    }
}
