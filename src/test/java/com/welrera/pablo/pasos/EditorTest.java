/*
 * Drives the photo editor in MainActivity as a user would. open builds the activity; takePhoto
 * answers the camera intent by writing a generated JPEG to the content URI the activity supplied.
 * tapPhoto, touch and multiTouch send touch events straight to the PhotoView, using its display
 * rect to turn photo fractions into screen points. Assertions read circles and bitmaps from the
 * activity's PhotoViewCirculosManager, menu items go through onOptionsItemSelected, and the
 * @Before clears FileProvider's cached roots so each test's cache directory is used.
 */
package com.welrera.pablo.pasos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrera.pablo.pasos.dto.Circulo;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.welrera.pablo.pasos.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J7, J9: the editor, driven as a user would (photo, taps and drags on it, menu items). */
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestBase {

    /**
     * Array position fixes the hold type asserted later: index i gives Color.RED + i for the first
     * six and Color.BLUE + (i − 6) for the rest.
     */
    private static final int[] HOLD_BUTTONS = {R.id.botoncolor1, R.id.botonsalidared, R.id.botontopred,
            R.id.botonleftred, R.id.botonrightred, R.id.botonfootred, R.id.botoncolor2, R.id.botonsalidablue,
            R.id.botontopblue, R.id.botonleftblue, R.id.botonrightblue, R.id.botonfootblue};

    /**
     * Set by open; a test that opens the editor again replaces it and photoView.
     */
    private MainActivity activity;
    private PhotoView photoView;

    // ------------------------------------------------------------------------------ J2 J3

    @Test
    public void cameraPhotoEntersImageModeAndGetsServerName() throws Exception {
        String climber = unique("cam").replace(' ', '-');  // a Google id: no spaces
        String room = unique("Camera Room");
        addClimber(climber, "Cam", null);
        // The climber needs a default room because the generated name below is built from that
        // room's name.
        addClimber(climber, "Cam", addRoom(climber, room));
        rememberAccount(climber, "Cam");
        open(null);
        // Asking for the logged user signs in the remembered account; naming waits for the current
        // climber.
        LoginManager.getInstance().getLoggedUser(activity, LoginManager.AfterLoginActions.OPEN_SETTINGS_ACTION);
        idleUntil(() -> LoginManager.getInstance().getCurrentClimber() != null);

        takePhoto(200, 100);

        assertImageMode();
        // The 200×100 photo comes back 1000 px wide with its aspect kept, so 500 high.
        assertEquals(1000, manager().getFotoOriginal().getWidth());
        assertEquals(500, manager().getFotoOriginal().getHeight());
        EditText name = activity.findViewById(R.id.edit_name);
        idleUntil(() -> name.getText().length() > 0);
        // The first generated name is the room name followed by " #1".
        assertEquals(room + " #1", name.getText().toString());
        assertEquals(activity.getString(R.string.name_help), ShadowToast.getTextOfLatestToast());

        // auto-naming off: no name is generated
        activity.getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE).edit()
                .putBoolean("com.welrera.pablo.pasos.autogennames", false).commit();
        // The field is emptied so a blank field after the next photo shows that nothing was
        // generated.
        name.setText("");
        takePhoto(200, 100);
        idleUntil(noRequests(activity));  // a name asked for anyway would have come back by now
        assertEquals("", name.getText().toString());
    }

    @Test
    public void galleryMenuItemOpensPickerAndPhotoEntersImageMode() throws Exception {
        open(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.gallery));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        open(editor);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The editor opened from the gallery item starts the picker itself; this is the request
        // code it uses.
        assertEquals(2323, pick.requestCode);
        // The picker is a chooser wrapping a GET_CONTENT request for any image type.
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo(300, 600));
        }
        // Answers with a file Uri, as a picker app returns the chosen image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idleFor(50);

        // (Robolectric's MediaStore.Images.Media.getBitmap gives a stand-in bitmap: its size says nothing)
        assertImageMode();
        assertNotNull(manager().getFotoOriginal());
    }

    // ------------------------------------------------------------------------------ J4

    @Test
    public void tapsMarkHoldsOfCheckedTypeThenTraverseDragAndUndo() throws Exception {
        open(null);
        takePhoto(200, 100);
        SeekBar slider = activity.findViewById(R.id.slider);
        // Expected order numbers per tap. Some hold types reuse the current number and others step
        // it up, e.g. taps 2–4 all get 2.
        int[] numbers = {1, 2, 2, 2, 3, 4, 4, 5, 5, 5, 6, 7};
        List<Circulo> circles = manager().getListaCirculos();
        for (int i = 0; i < 12; i++) {
            // Checking one toggle unchecks the other eleven, so only the clicked type is checked.
            activity.findViewById(HOLD_BUTTONS[i]).performClick();
            for (int j = 0; j < 12; j++) {
                assertEquals(i == j, ((ToggleButton) activity.findViewById(HOLD_BUTTONS[j])).isChecked());
            }
            // The slider sets the radius of the next circle: 20 for the first tap, 31 for the
            // last.
            slider.setProgress(20 + i);
            // Taps cover a 4×3 grid of photo fractions, x in 0.125, 0.375, 0.625, 0.875 and y in
            // 0.2, 0.5, 0.8; i = 5 gives (0.375, 0.5).
            float fx = 0.125f + 0.25f * (i % 4), fy = 0.2f + 0.3f * (i / 4);
            tapPhoto(fx, fy);
            Circulo c = circles.get(i);
            assertEquals(fx, c.getX(), 1e-3);
            assertEquals(fy, c.getY(), 1e-3);
            assertEquals((i < 6 ? Color.RED : Color.BLUE) + i % 6, c.getColor());
            assertEquals(20 + i, c.getRadio());
            assertEquals(numbers[i], c.getOrder());
        }
        assertEquals(12, circles.size());

        // traverse shows the numbers: the picture changes, and goes back when it is off
        Bitmap plain = manager().getFotoRetocada().copy(Bitmap.Config.ARGB_8888, false);
        ToggleButton traverse = activity.findViewById(R.id.traversebutton);
        traverse.performClick();
        assertEquals(activity.getString(R.string.traversehelp), ShadowToast.getTextOfLatestToast());
        assertFalse(plain.sameAs(manager().getFotoRetocada()));
        traverse.performClick();
        assertTrue(plain.sameAs(manager().getFotoRetocada()));

        // drag the first circle 40 px right and 20 px down
        RectF r = photoView.getDisplayRect();
        // Screen point of circle 0, placed at fractions (0.125, 0.2).
        float x = r.left + 0.125f * r.width(), y = r.top + 0.2f * r.height();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 10 px right and 5 px down end 40 px right and 20 px down.
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, x + 10 * step, y + 5 * step);
        }
        touch(MotionEvent.ACTION_UP, x + 40, y + 20);
        assertEquals(12, circles.size());
        // The screen coordinate is truncated to a whole pixel before being turned back into a
        // fraction of the displayed photo.
        assertEquals(((int) (x + 40) - r.left) / r.width(), circles.get(0).getX(), 1e-4);
        assertEquals(((int) (y + 20) - r.top) / r.height(), circles.get(0).getY(), 1e-4);

        // undo removes the last circles and gives their numbers back
        menu(R.id.undo);
        menu(R.id.undo);
        assertEquals(10, circles.size());
        activity.findViewById(R.id.botoncolor1).performClick();
        tapPhoto(0.5f, 0.95f);
        // With 5 as the highest order left, the next circle of the first type gets 6 again.
        assertEquals(6, circles.get(10).getOrder());
    }

    @Test
    public void photoTapFractionsForWideAndTallPhotos() throws Exception {
        open(null);
        // A 4:1 photo fills the view's width and leaves bands above and below.
        takePhoto(400, 100);
        RectF r = photoView.getDisplayRect();
        assertEquals(photoView.getWidth(), r.width(), 0.5);
        assertTrue(r.top > 0);
        tapPhoto(0.25f, 0.75f);
        touchTap(r.centerX(), r.top / 2);  // the band above the photo
        // The tap in the band adds no circle.
        assertEquals(1, manager().getListaCirculos().size());
        assertEquals(0.25f, manager().getListaCirculos().get(0).getX(), 1e-3);
        assertEquals(0.75f, manager().getListaCirculos().get(0).getY(), 1e-3);

        // Back leaves the photo, so the next photo starts with no circles.
        activity.onBackPressed();
        // A 1:4 photo fills the height and leaves bands left and right.
        takePhoto(100, 400);
        r = photoView.getDisplayRect();
        assertEquals(photoView.getHeight(), r.height(), 0.5);
        assertTrue(r.left > 0);
        assertTrue(manager().getListaCirculos().isEmpty());
        tapPhoto(0.6f, 0.3f);
        touchTap(r.left / 2, r.centerY());  // the band left of the photo
        assertEquals(1, manager().getListaCirculos().size());
        assertEquals(0.6f, manager().getListaCirculos().get(0).getX(), 1e-3);
        assertEquals(0.3f, manager().getListaCirculos().get(0).getY(), 1e-3);
    }

    @Test
    public void pinchZoomKeepsCirclesOnTheirHoldsDragAndUndoFollowTheZoom() throws Exception {
        open(null);
        takePhoto(200, 100);
        tapPhoto(0.5f, 0.5f);
        tapPhoto(0.1f, 0.5f);
        List<Circulo> circles = manager().getListaCirculos();
        float cx = photoView.getWidth() / 2f, cy = photoView.getHeight() / 2f;

        // two fingers beside the middle circle spread from 100 to 150 px off the centre
        multiTouch(MotionEvent.ACTION_DOWN, cx - 100, cy);
        // The second finger goes down; its pointer index, 1, is shifted into the action.
        multiTouch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // The fingers spread from 100 to 150 px off the centre, about a 1.5× scale; the range also
        // allows for the detector's own threshold.
        for (int d = 110; d <= 150; d += 10) {
            multiTouch(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        }
        multiTouch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy);
        multiTouch(MotionEvent.ACTION_UP, cx - 150, cy);
        assertTrue(photoView.getScale() > 1.2f && photoView.getScale() <= 1.5f);
        // Circles are kept as photo fractions, so zooming does not change them.
        assertEquals(0.5f, circles.get(0).getX(), 1e-3);
        assertEquals(0.1f, circles.get(1).getX(), 1e-3);
        assertEquals(2, circles.size());

        // the middle circle is still under the centre; dragging it 30 px moves it 30 px of the zoomed photo
        RectF r = photoView.getDisplayRect();
        // Zooming about the centre keeps circle 0, at (0.5, 0.5), under the view's centre, so this
        // press grabs it.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 15, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(MotionEvent.ACTION_UP, cx + 30, cy);
        // The same truncation as before, now against the zoomed rect, so 30 screen pixels are 30
        // pixels of the enlarged photo.
        assertEquals(((int) (cx + 30) - r.left) / r.width(), circles.get(0).getX(), 1e-4);

        // pan with one finger away from the circles, then undo: zoom and pan stay
        float y = r.top + 5;
        // Pressed 5 px below the photo's top edge, far from both circles at y 0.5, so the drag
        // pans instead of moving a circle.
        touch(MotionEvent.ACTION_DOWN, cx, y);
        for (int d = 20; d <= 60; d += 20) {
            touch(MotionEvent.ACTION_MOVE, cx - d, y);
        }
        touch(MotionEvent.ACTION_UP, cx - 60, y);
        RectF panned = photoView.getDisplayRect();
        // The photo moved left by the full 60 px.
        assertEquals(r.left - 60, panned.left, 0.5);
        float scale = photoView.getScale();
        // Undo removes only the last circle; the asserts show it does not reset scale or position.
        menu(R.id.undo);
        assertEquals(1, circles.size());
        assertEquals(scale, photoView.getScale(), 1e-4);
        assertEquals(panned, photoView.getDisplayRect());
    }

    // ------------------------------------------------------------------------------ J5

    @Test
    public void nameAndGradeRedrawTheWatermarkStrip() throws Exception {
        open(null);
        takePhoto(200, 100);
        Bitmap marked = manager().getFotoRetocada();
        // The marked picture adds a 30 px strip under the 1000×500 photo.
        assertEquals(manager().getFotoOriginal().getHeight() + 30, marked.getHeight());
        // Rows 0–499 are the photo and rows 500–529 the strip.
        int[] photoArea = pixels(marked, 0, 500);
        int[] empty = pixels(marked, 500, 30);

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Crimpy");
        // The same bitmap object is read again, so the change comes from a redraw in place.
        int[] named = pixels(marked, 500, 30);
        assertFalse(Arrays.equals(empty, named));
        // With a name and no grade chosen, no strip pixel is pure black.
        assertFalse(contains(named, Color.BLACK));

        Spinner grade = activity.findViewById(R.id.spinner_grade);
        grade.setSelection(5);  // "6A", a number: black
        idleFor(50);
        assertTrue(contains(pixels(marked, 500, 30), Color.BLACK));
        grade.setSelection(22);  // "Green", the first named grade: its own colour
        idleFor(50);
        int[] green = pixels(marked, 500, 30);
        // The first entry of gradecolours is the colour used for Green.
        assertTrue(contains(green, activity.getResources().getIntArray(R.array.gradecolours)[0]));
        assertFalse(contains(green, Color.BLACK));
        // Redrawing the strip leaves every photo pixel as it was.
        assertArrayEquals(photoArea, pixels(marked, 0, 500));
    }

    // ------------------------------------------------------------------------------ J6

    @Test
    public void saveNeedsANameAndTheStoragePermission() throws Exception {
        open(null);
        takePhoto(200, 100);
        EditText name = activity.findViewById(R.id.edit_name);
        // With an empty name, save puts an error on the field and asks for no permission.
        menu(R.id.save);
        assertEquals(activity.getString(R.string.salvar_error), name.getError());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The text contains a colon and a closing parenthesis.
        name.setText("Slab :)");  // any text is a name, also one that is no regular expression
        ((Spinner) activity.findViewById(R.id.spinner_grade)).setSelection(6);  // 6A+
        idleFor(50);
        // The file name joins name and grade with "_" after turning ':' into '_': "Slab :)" with
        // 6A+ gives "Slab _)_6A+.jpg".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Slab _)_6A+.jpg");
        // Removes a file left by an earlier run so exists() reflects only this save.
        saved.delete();
        menu(R.id.save);
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // The request code the activity uses for the storage permission.
        assertEquals(5859, ask.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ask.requestedPermissions);
        assertFalse(saved.exists());

        // A denied answer writes nothing.
        activity.onRequestPermissionsResult(5859, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved.exists());

        // Both the app's permission state and the callback say granted, as on a device after the
        // user accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(5859, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(saved.exists());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1000, image.getWidth());
        // 530 is the 500 px photo plus the 30 px strip.
        assertEquals(530, image.getHeight());
        assertEquals(activity.getString(R.string.saved_in, saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        idleFor(50);  // while ads show, a saved picture is followed by an interstitial (none loads here)
        assertTrue(ShadowLog.getLogsForTag("pasos").stream().anyMatch(l -> l.msg.contains("No ad config")));
    }

    // ------------------------------------------------------------------------------ J7

    @Test
    public void shareSendsTheMarkedJpegThroughTheFileProvider() throws Exception {
        open(null);
        takePhoto(200, 100);
        tapPhoto(0.5f, 0.5f);
        menu(R.id.mShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri under the app's FileProvider authority instead of a
        // file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.welrera.pablo.pasos.fileprovider", stream.getAuthority());
        byte[] jpeg;
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            jpeg = in.readAllBytes();
        }
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap shared = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1000, shared.getWidth());
        // The shared picture is the marked one, strip included.
        assertEquals(530, shared.getHeight());
    }

    // ------------------------------------------------------------------------------ J9

    @Test
    public void editPublishedProblemRestoresHoldsAndUpdatesServer() throws Exception {
        String climber = unique("editor").replace(' ', '-');
        addClimber(climber, "Ed", null);
        int room = addRoom(climber, unique("Edit Room"));
        addClimber(climber, "Ed", room);
        String name = unique("Slab");
        // The problem is created with grade 6B and the single hold checked below.
        String id = addProblem(climber, room, name, "6B");
        rememberAccount(climber, "Ed");

        BoulderDetailActivity detail = BoulderDetailTest.open(id);
        Menu detailMenu = BoulderDetailTest.menu(detail);
        // The edit item is visible for the problem's creator.
        assertTrue(detailMenu.findItem(R.id.editboulder).isVisible());
        detailMenu.performIdentifierAction(R.id.editboulder, 0);
        open(shadowOf(detail).getNextStartedActivity());
        // The editor loads the problem asynchronously; the toolbar becomes visible once it is
        // shown.
        idleUntil(() -> activity.findViewById(R.id.my_toolbar).getVisibility() == View.VISIBLE);

        assertImageMode();
        List<Circulo> circles = manager().getListaCirculos();
        assertEquals(1, circles.size());
        // The stored hold comes back as one red circle of radius 20 at x 0.5.
        assertEquals(0.5f, circles.get(0).getX(), 1e-6);
        assertEquals(Color.RED, circles.get(0).getColor());
        assertEquals(20, circles.get(0).getRadio());
        EditText edit = activity.findViewById(R.id.edit_name);
        assertEquals(name, edit.getText().toString());
        Spinner grade = activity.findViewById(R.id.spinner_grade);
        assertEquals("6B", grade.getSelectedItem().toString());
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Editing a published problem offers update instead of publish.
        assertTrue(toolbar.getMenu().findItem(R.id.updateboulder).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.publish).isVisible());

        edit.setText(name + " v2");
        // Picks the first blue type; the tap adds a second hold.
        activity.findViewById(R.id.botoncolor2).performClick();
        tapPhoto(0.25f, 0.25f);
        menu(R.id.updateboulder);
        // The toast shows the server has answered the update.
        idleUntil(() -> activity.getString(R.string.boulder_updated).equals(ShadowToast.getTextOfLatestToast()));

        // Reads the problem back from the server under its id and the creator's id.
        JsonObject stored = get("/boulderproblem/" + id + "/" + climber).getAsJsonObject();
        assertEquals(name + " v2", stored.get("problemname").getAsString());
        assertEquals("6B", stored.get("difficulty").getAsString());
        JsonArray holds = stored.getAsJsonArray("holds");
        assertEquals(2, holds.size());
        assertEquals(0.25, holds.get(1).getAsJsonObject().get("x").getAsDouble(), 1e-3);
        // The new hold is second in the stored array, and its type is the circle's colour value.
        assertEquals(Color.BLUE, holds.get(1).getAsJsonObject().get("type").getAsInt());
    }

    // ------------------------------------------------------------------------------ helpers

    /** FileProvider keeps its roots in a static cache; each test has a new cache dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reset by reflection: a kept cache would map the provider's roots to an earlier test's
        // cache directory.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    private void open(Intent intent) throws Exception {
        // A null intent gives a plain launch of the editor.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        photoView = activity.findViewById(R.id.photo_view);
        // Lets work posted during setup run before the test uses the views.
        idleFor(50);
    }

    private PhotoViewCirculosManager manager() {
        return activity.getPhotoViewcirculosManager();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private void assertImageMode() {
        // Image mode: toolbar, info bar and photo shown, and the central buttons INVISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barra_info).getVisibility());
        assertEquals(View.VISIBLE, photoView.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.botonera_central).getVisibility());
        // A display rect exists only once the view has a drawable, that is, a photo.
        assertNotNull(photoView.getDisplayRect());
    }

    /** The camera button; the camera app writes its photo where it was told and answers OK. */
    private void takePhoto(int w, int h) throws Exception {
        activity.findViewById(R.id.camera_central).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the activity uses for the camera.
        assertEquals(1888, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri points into the provider's cache path; its last segment is the file name
        // the activity chose.
        assertEquals("content://com.welrera.pablo.pasos.fileprovider/cache/" + out.getLastPathSegment(), out.toString());
        // Writes through the content resolver into the file the activity named, as a camera app
        // would.
        try (OutputStream os = activity.getContentResolver().openOutputStream(out)) {
            os.write(photo(w, h));
        }
        // No result data: the activity reads the photo from the file it named.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idleFor(50);
    }

    private static byte[] photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A plain light grey fill gives a uniform photo.
        bitmap.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 90, as a camera file would be.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void tapPhoto(float fx, float fy) {
        RectF r = photoView.getDisplayRect();
        // A fraction becomes a screen point inside the displayed photo: with left 0 and width 480,
        // fx 0.25 gives x 120.
        touchTap(r.left + fx * r.width(), r.top + fy * r.height());
    }

    private void touchTap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        multiTouch(action, x, y);
    }

    /** One event with a pointer per (x, y) pair, as the touch screen sends it to the photo. */
    private void multiTouch(int action, float... xy) {
        // One pointer for each (x, y) pair; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the index shifted into POINTER_DOWN and
            // POINTER_UP names the second finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, there are no meta or button states, and a touchscreen
        // source with finger tool types lets gesture detectors treat the event as real input.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        photoView.dispatchTouchEvent(e);
        // The event is recycled right after dispatch, so nothing may hold on to it.
        e.recycle();
    }

    private static int[] pixels(Bitmap b, int top, int rows) {
        int[] p = new int[b.getWidth() * rows];
        // Copies whole rows from top with the bitmap's width as stride, so row k starts at index k
        // × width.
        b.getPixels(p, 0, b.getWidth(), 0, top, b.getWidth(), rows);
        return p;
    }

    private static boolean contains(int[] pixels, int color) {
        // Matches the exact ARGB value, so a near colour from antialiasing does not count.
        for (int p : pixels) {
            if (p == color) return true;
        }
        return false;
    }
}
