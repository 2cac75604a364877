/*
 * Shared groundwork for the Robolectric tests. It starts one local PasosServer for the whole run,
 * points the pasos.server property at it, and clears the app's static singletons by reflection
 * before every test. Its helpers seed rooms, climbers and problems on that server through plain
 * HttpURLConnection requests, then read the server's lists back to find each new id, which is why
 * seeded names must be unique. UI waits repeatedly idle the main looper, where Volley delivers,
 * until a condition holds or a 15 second deadline fails the test.
 */
package com.welrera.pablo.pasos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.stubs.server.PasosServer;
import com.welrera.pablo.pasos.utils.GradeUtils;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base de los tests: un solo servidor local (PasosServer) para toda la ejecucion, ya que
 * PasosWSConnector lee pasos.server una vez; cada test deja los singletons de la app limpios.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and only created while null, so every test class in the run shares the server started
     * by the first startServer call.
     */
    protected static PasosServer server;
    /**
     * Counter behind unique(); it is incremented and never reset, so suffixes keep growing across
     * test classes.
     */
    private static int seq;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once per test class, so this null check keeps later classes on the
        // first server instead of starting another.
        if (server == null) {
            server = new PasosServer(0).start();
        }
        // Set on every call, even when the server already exists, so the property always holds the
        // running server's base URL.
        System.setProperty("pasos.server", server.getBaseUrl());
    }

    @Before
    public void resetSingletons() throws Exception {
        // Clears static state left by the previous test: both INSTANCE fields and the stored
        // dialog go back to null, and the counter goes back to 0.
        setStatic(LoginManager.class, "INSTANCE", null);
        setStatic(GradeUtils.class, "INSTANCE", null);
        setStatic(ProgressDialogUtils.class, "dialog", null);
        // Passing 0 works for a primitive int field, because Field.set unboxes the Integer.
        setStatic(ProgressDialogUtils.class, "counter", 0);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so a wrong or inherited name
        // throws NoSuchFieldException and fails setup; the null target in set is valid only for a
        // static field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Un nombre nuevo en cada llamada: el servidor guarda los datos de todos los tests. */
    protected static String unique(String prefix) {
        // Example: prefix "Pia" on the third call, with nanoTime ending in 1234567, gives "Pia
        // 3-34567", because 1234567 % 100000 is 34567.
        return prefix + " " + (++seq) + "-" + System.nanoTime() % 100000;
    }

    /** Corre el hilo principal (donde Volley entrega) hasta que se cumple la condicion. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed 15 seconds after the call, and the condition is checked after each
        // idle, so one that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task posted to the main looper so far, including Volley deliveries queued
            // while the thread slept.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets the network threads make progress before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * Se cumple cuando ninguna peticion de la pantalla esta en vuelo: Volley saca una peticion de
     * mCurrentRequests solo despues de correr su callback en el hilo principal.
     */
    protected static BooleanSupplier noRequests(Object screen) throws Exception {
        // Walks screen.pasosWSConnector.queue.mCurrentRequests by reflection once; the returned
        // supplier keeps watching that same set even if a field along the path is later
        // reassigned.
        Set<?> inFlight = (Set<?>) field(field(screen, "pasosWSConnector"), "queue", "mCurrentRequests");
        return () -> {
            // Synchronizes on the set as Volley's RequestQueue does when other threads add or
            // remove requests.
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        };
    }

    /**
     * Follows the names in order, each looked up on the runtime class of the current value with
     * getDeclaredField, so a field declared in a superclass is not found, and a null value midway
     * throws NullPointerException.
     */
    protected static Object field(Object o, String... path) throws Exception {
        for (String name : path) {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            o = f.get(o);
        }
        return o;
    }

    /** Deja correr las peticiones en vuelo un rato. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Unlike idleUntil, always idles at least once and sleeps at least 20 ms; with 0 it still
        // makes exactly one pass.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    // ------------------------------------------------ datos preparados en el servidor local

    protected static String token(String climberId) {
        // Every seeding request sends this token, read from an account built with only climberId,
        // as its token field, so each request is made in that climber's name.
        return new GoogleSignInAccount(climberId, null, null).getIdToken();
    }

    /** Da de alta una sala y devuelve su id. */
    protected static int addRoom(String climberId, String roomname) throws Exception {
        // The POST reply carries no id, so the room is found by name in /boulderrooms; if two
        // rooms share the name, the first one listed wins.
        post("addboulderroom", climberId, "roomname", roomname);
        for (JsonElement room : get("/boulderrooms").getAsJsonArray()) {
            if (roomname.equals(room.getAsJsonObject().get("roomname").getAsString())) {
                return room.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("room not created");
    }

    /** Registra un escalador (con sala por defecto si roomId no es null). */
    protected static void addClimber(String id, String username, Integer roomId) throws Exception {
        // The climber is created without a room first; the default room is set by a second
        // updateclimber POST, which repeats the username.
        post("addclimber", id, "username", username);
        if (roomId != null) {
            post("updateclimber", id, "username", username, "defaultroom_id", roomId.toString());
        }
    }

    /** Publica un problema con una imagen y una presa y devuelve su id. */
    protected static String addProblem(String climberId, int roomId, String name, String grade) throws Exception {
        // The nanoTime suffix makes it unlikely that the boundary string appears inside the JPEG
        // bytes.
        String boundary = "----pasos" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The holds field is a JSON array with one hold of type Color.RED at x 0.5, y 0.5 and
        // radius 20.
        String[][] fields = {{"token", token(climberId)}, {"roomid", "" + roomId}, {"problemname", name},
                {"difficulty", grade}, {"holds", "[{\"x\":0.5,\"y\":0.5,\"type\":" + Color.RED + ",\"radius\":20}]"}};
        // Each text part is a boundary line, a Content-Disposition header, a blank line, the value
        // and CRLF, as multipart/form-data requires.
        for (String[] f : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                    + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Both file parts, image and raw_image, carry the same light grey JPEG.
        for (String file : new String[]{"image", "raw_image"}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file
                    + "\"; filename=\"" + file + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(jpeg(Color.LTGRAY));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        send("addboulderproblem", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        // Like addRoom, the new id is found by name, here in that climber's list of all problems
        // in the room.
        for (JsonElement b : get("/boulderproblems/" + roomId + "/" + climberId + "/all").getAsJsonArray()) {
            if (name.equals(b.getAsJsonObject().get("problemname").getAsString())) {
                return b.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError("problem not created");
    }

    protected static byte[] jpeg(int color) {
        // A 200 by 100 bitmap filled with one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** El usuario ya eligio antes esta cuenta en el selector de Google (la recuerda el stand-in). */
    protected static void rememberAccount(String id, String name) {
        // commit() writes synchronously, so the account is stored before the test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
                .edit().putString("id", id).putString("name", name).commit();
    }

    protected static JsonElement get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // Reads the error stream for status 400 or above, where getInputStream would throw; the
        // body is parsed as JSON either way.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static JsonArray getArray(String path) throws Exception {
        return get(path).getAsJsonArray();
    }

    /** POST de formulario en nombre del escalador climberId. */
    protected static String post(String path, String climberId, String... keyValues) throws Exception {
        // keyValues alternate key and value, so an odd length makes keyValues[i + 1] throw; only
        // the token and the values are URL-encoded, the keys are not.
        StringBuilder form = new StringBuilder("token=" + URLEncoder.encode(token(climberId), "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String send(String path, String type, byte[] body) throws Exception {
        // Unlike get, path is given here without its leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // The body is fully written and its stream closed before getResponseCode reads the reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any reply lacking a quoted "ok" fails the test with the path and the reply, so a
            // failed seeding step stops the test right there.
            assertTrue(path + ": " + reply, reply.contains("\"ok\""));
            return reply;
        }
    }
}
