/*
 * Drives publishing from the editor through to the server. Helpers open MainActivity, load a photo
 * through the gallery result, mark holds by tapping the shown image and press the publish menu
 * item; the server is then read back over HTTP to compare the stored problem. The main test
 * publishes on one activity in stages: the failures for no name, no grade and no default room come
 * first and must start nothing, and only then does an account with a room publish. Accounts and
 * rooms get unique ids so runs do not collide on the server.
 */
package com.welrera.pablo.pasos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonObject;
import com.welrera.pablo.pasos.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: publicar desde el editor, hasta el servidor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestBase {

    /** Abre el editor y carga una foto por la galeria (peticion 2323), como el usuario. */
    /** Id de cuenta nuevo, sin espacios (va en las rutas del servicio). */
    static String id(String prefix) {
        // Any space from the prefix or from what unique adds becomes '-', since the id is put into
        // the service's URL paths.
        return unique(prefix).replace(' ', '-');
    }

    /**
     * Follows the user's route: the central gallery button must ask for request 2323, and the
     * answer is a file Uri to a new dark grey JPEG in the cache dir, named with nanoTime so
     * repeated calls write separate files.
     */
    static MainActivity editorWithGalleryPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(100);
        main.findViewById(R.id.gallery_central).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2323, gallery.requestCode);
        File photo = new File(main.getCacheDir(), "wall" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(Color.DKGRAY));
        }
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.photo_view).getVisibility());
        return main;
    }

    /** Un toque en la foto (fx, fy: fracciones de la imagen mostrada) marca una presa. */
    static void tapPhoto(MainActivity main, float fx, float fy) {
        PhotoView photo = main.findViewById(R.id.photo_view);
        RectF shown = photo.getDisplayRect();
        // Fractions map onto the image as currently displayed, not onto the view: with a shown
        // rect at left 20 and width 400, fx 0.25 gives x = 20 + 100 = 120.
        float x = shown.left + shown.width() * fx, y = shown.top + shown.height() * fy;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap rather than a drag.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void publish(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.publish));
    }

    static JsonObject problemOnServer(String climberId, int roomId, String name) throws Exception {
        // Lists every problem of the climber in the room and returns the first whose problemname
        // equals name, or null when none does.
        for (com.google.gson.JsonElement b : getArray("/boulderproblems/" + roomId + "/" + climberId + "/all")) {
            if (name.equals(b.getAsJsonObject().get("problemname").getAsString())) return b.getAsJsonObject();
        }
        return null;
    }

    static void assertAnswers(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assert message so a failure names the link that broke; the body must also
        // be non-empty.
        assertEquals(url, 200, c.getResponseCode());
        assertTrue(url, c.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void publishChecksNameGradeLoginAndRoomThenUploads() throws Exception {
        String noRoom = id("pub-noroom"), climber = id("pub-climber"), roomName = unique("Pub room");
        // noRoom is created without a room and then owns the new room, while climber gets that
        // room as default; so only climber can publish.
        addClimber(noRoom, "No Room", null);
        int room = addRoom(noRoom, roomName);
        addClimber(climber, "Publisher", room);

        MainActivity main = editorWithGalleryPhoto();
        tapPhoto(main, 0.5f, 0.5f);
        tapPhoto(main, 0.25f, 0.75f);
        assertEquals(2, main.getPhotoViewcirculosManager().getListaCirculos().size());

        // Sin nombre ni grado: los dos errores y no se pide la cuenta
        EditText name = main.findViewById(R.id.edit_name);
        Spinner grade = main.findViewById(R.id.spinner_grade);
        // First publish with an empty name and the grade spinner still at "Select": the name field
        // must show an error.
        publish(main);
        assertNotNull(name.getError());
        assertEquals("Select", ((TextView) grade.getSelectedView()).getText().toString());
        name.setText(unique("Vía ñandú"));
        publish(main);
        // With a name but no grade, publishing must not start the login screen or anything else
        // for a result.
        assertNull("grade still missing", shadowOf(main).getNextStartedActivityForResult());

        // Sin sala por defecto: error, nada se sube
        grade.setSelection(5);
        idleFor(50);
        rememberAccount(noRoom, "No Room");
        publish(main);
        // The room check fails only once an account is known, shows as a toast with exactly this
        // text, and again starts nothing.
        String error = "Error: " + main.getString(R.string.must_select_room_publish);
        idleUntil(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Otro escalador, con sala, entra en este dispositivo y publica
        setStatic(com.welrera.pablo.pasos.login.LoginManager.class, "INSTANCE", null);
        rememberAccount(climber, "Publisher");
        publish(main);
        String done = main.getString(R.string.boulder_published, roomName);
        idleUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        JsonObject problem = problemOnServer(climber, room, name.getText().toString());
        assertNotNull("published with its name intact: " + name.getText(), problem);
        assertEquals(grade.getSelectedItem().toString(), problem.get("difficulty").getAsString());
        assertEquals(climber, problem.getAsJsonObject("creator").get("id").getAsString());
        // Both taps reach the server, and the first hold keeps the centre tap as image fractions
        // within 0.02.
        assertEquals(2, problem.getAsJsonArray("holds").size());
        JsonObject hold = problem.getAsJsonArray("holds").get(0).getAsJsonObject();
        assertEquals(0.5, hold.get("x").getAsDouble(), 0.02);
        assertEquals(0.5, hold.get("y").getAsDouble(), 0.02);
        // Both stored image links must answer with 200 and a body.
        assertAnswers(problem.get("image").getAsString());
        assertAnswers(problem.get("raw_image").getAsString());
    }

    /** El nombre es texto: uno con caracteres de patron (":)", "*") no es un nombre vacio. */
    @Test
    public void nameWithPatternCharactersPassesTheNameCheck() throws Exception {
        MainActivity main = editorWithGalleryPhoto();
        EditText name = main.findViewById(R.id.edit_name);
        ((Spinner) main.findViewById(R.id.spinner_grade)).setSelection(1);
        // Characters that mean something in patterns must be taken literally: each name passes the
        // check and publish goes on to LoginActivity. setError(null) clears any error left by the
        // previous round, so the null check covers this attempt only.
        for (String typed : new String[]{"Smile :)", "A*"}) {
            name.setText(typed);
            name.setError(null);
            publish(main);
            assertNull(typed, name.getError());
            assertEquals(typed, LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }
}
