/*
 * Robolectric tests that run the account flows against the PasosServer stub: signing in through
 * LoginActivity and the account picker, registering a newcomer who picks a default room in the
 * middle of a publish, the Settings toggles and room creation, signing out, and push tokens and
 * notifications. The helpers at the top hold the shared steps. signInWithPicker replays the two
 * hops of activity results, from the caller to LoginActivity and from LoginActivity to the picker,
 * and latestAlert and waitAlert find the dialog on top. chooseDefaultRoom and confirmRoom pick a
 * room and check what Settings hands back, and pushIdOnServer reads stub state that no GET
 * returns. Unqualified helpers such as idleUntil, get, post, addClimber, addRoom, rememberAccount,
 * unique and the server field come from AppTestBase.
 */
package com.welrera.pablo.pasos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.welrera.pablo.pasos.boulderlist.BoulderListActivity;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.services.MyFirebaseMessagingService;
import com.welrera.pablo.pasos.stubs.server.PasosServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.welrera.pablo.pasos.PublishTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 entrar, J11 ajustes, J12 salir, J24 avisos push. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

    /**
     * Same preferences file name that AppRater uses, so the tests can read the flags the app
     * writes, such as wants_not, autogennames, firsttime and token_fb.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE);
    }

    private static void waitToast(String text) throws InterruptedException {
        // Polls until the latest toast matches exactly; String.valueOf turns "no toast yet" into
        // "null", so the comparison never throws before the first toast.
        idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Id de push que el servidor guarda para el escalador (no lo da por GET). */
    private static String pushIdOnServer(String climberId) {
        try {
            // Reads the private climbers map, keyed by climber id, and the pushToken field of the
            // entry by reflection.
            Field climbers = PasosServer.class.getDeclaredField("climbers");
            climbers.setAccessible(true);
            // The map and the field are read while holding the server object's monitor.
            synchronized (server) {
                Object climber = ((Map<?, ?>) climbers.get(server)).get(climberId);
                Field push = climber.getClass().getDeclaredField("pushToken");
                push.setAccessible(true);
                return (String) push.get(climber);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed access fails the test as an assertion instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static String defaultRoomOnServer(String climberId) throws Exception {
        // Expects the climber JSON to carry a defaultroom object; a climber without one cannot be
        // read through this helper.
        return get("/climber/" + climberId).getAsJsonObject().getAsJsonObject("defaultroom").get("roomname").getAsString();
    }

    /** La pantalla pidio LoginActivity (1); esta abre el selector de cuentas, que contesta account (null: ninguna). */
    private static void signInWithPicker(LogableActivity caller, GoogleSignInAccount account) {
        ShadowActivity.IntentForResult login = shadowOf(caller).getNextStartedActivityForResult();
        // First hop: the screen that needs a login must have started LoginActivity for result with
        // request code 1.
        assertEquals(1, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // setup() runs onCreate with no saved state, so LoginActivity starts the sign-in picker
        // for result right away.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(loginActivity).getNextStartedActivityForResult();
        // A null account answers the picker with RESULT_CANCELED and no data, which LoginActivity
        // turns into RESULT_CANCELED with an empty Intent; otherwise the picker returns RESULT_OK
        // with the account.
        shadowOf(loginActivity).receiveResult(picker.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra("googleSignInAccount", account));
        // LoginActivity finishes on any picker result with its request code.
        assertTrue(loginActivity.isFinishing());
        // Second hop: hands LoginActivity's result code and intent back to the caller under the
        // original request intent, as the framework would.
        shadowOf(caller).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
    }

    private static AlertDialog latestAlert() {
        // Scans the shown dialogs from newest to oldest and takes the first AlertDialog still
        // showing, so dialogs that were dismissed earlier are skipped; null when there is none.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    private static AlertDialog waitAlert() throws InterruptedException {
        idleUntil(() -> latestAlert() != null);
        // Looks the dialog up again, because the wait condition does not keep the dialog it found.
        return latestAlert();
    }

    private static String message(AlertDialog dialog) {
        // The message of an AlertDialog sits in the platform's standard android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Elige la sala en la lista desplegable de Ajustes y confirma el cambio. */
    private static void chooseDefaultRoom(SettingsActivity settings, String roomName) throws InterruptedException {
        AutoCompleteTextView rooms = settings.findViewById(R.id.autoCompleteRooms);
        // The room list fills asynchronously, so the helper waits for an adapter with at least one
        // item before searching it.
        idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
        ListAdapter adapter = rooms.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by toString, which for BoulderRoom is its name; position ends on the last
            // match and stays -1 when no room has that name.
            if (roomName.equals(adapter.getItem(i).toString())) position = i;
        }
        // Calls the item click listener directly, with no parent or view, passing the position as
        // the id as well.
        rooms.getOnItemClickListener().onItemClick(null, null, position, position);
        confirmRoom(settings, roomName);
    }

    private static void confirmRoom(SettingsActivity settings, String roomName) throws InterruptedException {
        AlertDialog confirm = waitAlert();
        // The confirmation dialog must name the chosen room before its positive button is pressed.
        assertEquals(settings.getString(R.string.confirm_change_room, roomName), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);
        // After confirming, Settings finishes with RESULT_OK, and its "currentclimber" extra
        // carries the climber with the new default room.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Climber result = (Climber) shadowOf(settings).getResultIntent().getSerializableExtra("currentclimber");
        assertEquals(roomName, result.getDefaultroom().getRoomname());
    }

    private static String knownClimberWithRoom(String name, String roomName) throws Exception {
        // id and unique come from the test base and, judging by the names passed in, give fresh
        // values so the tests do not share server state.
        String climber = id("acc");
        addClimber(climber, name, null);
        // addRoom is given the climber id, so the climber is added first without a room and then
        // added again with the room it returns.
        addClimber(climber, name, addRoom(climber, roomName));
        return climber;
    }

    // ------------------------------------------------------------------------------ J10

    @Test
    public void signInFailsWithErrorOrWelcomesKnownClimberBack() throws Exception {
        String climber = knownClimberWithRoom("Known Climber", unique("Known room"));

        // El selector vuelve sin cuenta: error y la pantalla que pedia el login se cierra
        SettingsActivity failed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Picker returns no account: the login fails with an error toast and the screen that asked
        // for the login closes.
        signInWithPicker(failed, null);
        waitToast("Error: " + failed.getString(R.string.login_message));
        assertTrue(failed.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A climber the server already knows gets a welcome-back toast and becomes LoginManager's
        // current climber, and the Google account is remembered; the screen stays open.
        signInWithPicker(settings, new GoogleSignInAccount(climber, "Known Climber", "known@example.com"));
        waitToast(settings.getString(R.string.welcome_back) + " Known Climber");
        assertEquals(climber, LoginManager.getInstance().getCurrentClimber().getId());
        assertEquals(climber, GoogleSignIn.getLastSignedInAccount(settings).getId());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void newClimberIsRegisteredPicksRoomAndThePublishGoesOn() throws Exception {
        String roomName = unique("First room");
        String owner = knownClimberWithRoom("Owner", roomName);
        // The owner's room id is needed to find the published problem on the server afterwards.
        int room = get("/climber/" + owner).getAsJsonObject().getAsJsonObject("defaultroom").get("id").getAsInt();
        String newcomer = id("newcomer"), problem = unique("Primer bloque");

        MainActivity main = PublishTest.editorWithGalleryPhoto();
        // A tap at the centre, fractions 0.5 and 0.5, adds one hold, so the problem has something
        // to publish.
        PublishTest.tapPhoto(main, 0.5f, 0.5f);
        ((EditText) main.findViewById(R.id.edit_name)).setText(problem);
        ((Spinner) main.findViewById(R.id.spinner_grade)).setSelection(2);
        PublishTest.publish(main);
        // Nobody is signed in, so publishing asks for a login, and the account given is one the
        // server does not know yet.
        signInWithPicker(main, new GoogleSignInAccount(newcomer, "New Climber", "new@example.com"));

        // Registration stores the username on the server and then, since the newcomer has no
        // default room, main opens Settings with request code 2.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals("New Climber", get("/climber/" + newcomer).getAsJsonObject().get("username").getAsString());
        ShadowActivity.IntentForResult settingsRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, settingsRequest.requestCode);
        assertEquals(SettingsActivity.class.getName(), settingsRequest.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsRequest.intent).setup().get();
        chooseDefaultRoom(settings, roomName);
        assertEquals(roomName, defaultRoomOnServer(newcomer));

        // Handing the Settings result back to main lets the pending publish go on, into the room
        // just chosen.
        shadowOf(main).receiveResult(settingsRequest.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        waitToast(main.getString(R.string.boulder_published, roomName));
        assertNotNull(PublishTest.problemOnServer(newcomer, room, problem));
    }

    // ------------------------------------------------------------------------------ J11

    @Test
    public void settingsShowLoginTogglePreferencesAndCreateDefaultRoom() throws Exception {
        String oldRoom = unique("Old room"), newRoom = unique("New room");
        String climber = knownClimberWithRoom("Setter", oldRoom);
        // The climber is signed in and a push token is already stored locally before Settings
        // opens.
        rememberAccount(climber, "Setter");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-settings");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView login = settings.findViewById(R.id.settings_login);
        AutoCompleteTextView rooms = settings.findViewById(R.id.autoCompleteRooms);
        // The rooms field shows the current default room once the room list has loaded.
        idleUntil(() -> oldRoom.equals(rooms.getText().toString()));
        assertEquals(settings.getString(R.string.login_information, "Setter"), login.getText().toString());

        View notifications = settings.findViewById(R.id.checkboxnotification);
        // The first click turns notifications on and sends the stored token to the server; the
        // second clears it on the server and stores wants_not as false.
        notifications.performClick();
        waitToast(settings.getString(R.string.activate_nots_mgs));
        assertEquals("push-settings", pushIdOnServer(climber));
        notifications.performClick();
        waitToast(settings.getString(R.string.deactivate_nots_mgs));
        assertNull(pushIdOnServer(climber));
        assertFalse(prefs().getBoolean("com.welrera.pablo.pasos.wants_not", true));

        settings.findViewById(R.id.checkboxautoname).performClick();
        // The auto-name checkbox writes its preference as soon as it is clicked.
        assertFalse(prefs().getBoolean("com.welrera.pablo.pasos.autogennames", true));

        settings.findViewById(R.id.createnewboulderroom).performClick();
        // Confirming the room dialog with an empty name is refused with an error toast.
        waitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("Error: " + settings.getString(R.string.no_boulder_name));

        settings.findViewById(R.id.createnewboulderroom).performClick();
        AlertDialog ask = waitAlert();
        findEditText(ask.getWindow().getDecorView()).setText(newRoom);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(settings.getString(R.string.room_added));
        // A newly created room is offered as the new default through the same confirmation dialog.
        confirmRoom(settings, newRoom);
        assertEquals(newRoom, defaultRoomOnServer(climber));
    }

    /** A newcomer who backed out of the registration's room choice: this screen has no climber yet. */
    @Test
    public void roomChangeIsRefusedWhileTheScreenHasNoClimber() throws Exception {
        String newcomer = id("late"), newRoom = unique("Late room");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        signInWithPicker(settings, new GoogleSignInAccount(newcomer, "Late", "late@example.com"));
        idleUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        // Cancelling the room choice that registration opened, with no data, leaves Settings
        // signed in but with no current climber.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        settings.findViewById(R.id.createnewboulderroom).performClick();
        AlertDialog ask = waitAlert();
        findEditText(ask.getWindow().getDecorView()).setText(newRoom);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Creating the room still works without a current climber.
        waitToast(settings.getString(R.string.room_added));
        waitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming it as the default is refused with the login error; the screen stays open and
        // the server climber gets no defaultroom.
        waitToast("Error: " + settings.getString(R.string.login_message));
        assertFalse(settings.isFinishing());
        assertFalse(get("/climber/" + newcomer).getAsJsonObject().has("defaultroom"));
    }

    /**
     * Depth-first search for the first EditText in the dialog's view tree, since its input field
     * is reached without a known id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------ J12

    @Test
    public void signOutRemovesPushIdClosesScreensAndRestartsMain() throws Exception {
        String climber = knownClimberWithRoom("Leaver", unique("Leaving room"));
        // Stores a push token for the climber directly through the web service before the app
        // runs.
        post("updatepushid", climber, "pushtoken", "push-leaver", "language", "en");
        rememberAccount(climber, "Leaver");

        ActivityController<BoulderListActivity> list = Robolectric.buildActivity(BoulderListActivity.class).setup();
        // The list screen loads the current climber asynchronously; the menu is used only after
        // that.
        idleUntil(() -> LoginManager.getInstance().getCurrentClimber() != null);
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ShadowActivity.IntentForResult settingsRequest = shadowOf(list.get()).getNextStartedActivityForResult();
        // Settings is opened from the menu and covers the list, so the list is paused and stopped
        // the way it would be on a device.
        list.pause().stop(); // Ajustes la tapa
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsRequest.intent).setup().get();
        idleFor(100);

        settings.findViewById(R.id.signout_button).performClick();
        waitToast(settings.getString(R.string.bye_text));
        // Signing out removes the push token from the server asynchronously, after the bye toast.
        idleUntil(() -> pushIdOnServer(climber) == null);
        assertTrue(settings.isFinishing());
        // Logging out closes every open screen, the covered list included, and restarts
        // MainActivity.
        assertTrue("the list screen closes on logout", list.get().isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(GoogleSignIn.getLastSignedInAccount(settings));
        assertNull(LoginManager.getInstance().getCurrentClimber());
        // After signing out, the firsttime flag is true again, so the first-time flow runs on the
        // next start.
        assertTrue(prefs().getBoolean("com.welrera.pablo.pasos.firsttime", false));
    }

    // ------------------------------------------------------------------------------ J24

    @Test
    public void pushTokenIsStoredFirstTimeDialogTurnsNotificationsOnMessageOpensDetail() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("push-first");
        // A new token is stored locally even though nobody is signed in yet.
        assertEquals("push-first", prefs().getString("com.welrera.pablo.pasos.token_fb", null));

        String climber = knownClimberWithRoom("Listener", unique("Push room"));
        rememberAccount(climber, "Listener");
        BoulderListActivity list = Robolectric.buildActivity(BoulderListActivity.class).setup().get();
        // The first list opened with notification preferences unset asks whether to turn
        // notifications on.
        AlertDialog firstTime = waitAlert();
        assertEquals(list.getString(R.string.activatenots_diag_te), message(firstTime));
        firstTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog sends the stored token to the server and sets wants_not to true.
        waitToast(list.getString(R.string.activate_nots_mgs));
        assertEquals("push-first", pushIdOnServer(climber));
        assertTrue(prefs().getBoolean("com.welrera.pablo.pasos.wants_not", false));

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("boulder_id", "77"), "New problem", "In your room"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with title, body and a boulder_id yields one notification whose tap opens
        // BoulderDetailActivity for that problem.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New problem", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In your room", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BoulderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("77", open.getStringExtra("boulder_id"));

        // the next message opens its own problem; one with data alone shows the data's message
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("boulder_id", "78"), "Another", "Also new"));
        // Index 0 is read again, so the notification read there must now open problem 78.
        assertEquals("78", shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("boulder_id"));
        Map<String, String> data = new HashMap<>();
        data.put("boulder_id", "79");
        data.put("message", "Data only");
        // With no title or body, the text comes from the "message" entry of the data.
        service.onMessageReceived(new RemoteMessage(data, null, null));
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Data only", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("79", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("boulder_id"));
    }
}
