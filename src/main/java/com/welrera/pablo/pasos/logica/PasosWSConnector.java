package com.welrera.pablo.pasos.logica;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.BoulderRoom;
import com.welrera.pablo.pasos.dto.ws.Climb;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.logica.callbacks.PostCallBack;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que se encarga de hacer conexiones con el web service a traves de volley
 */
public class PasosWSConnector {

    /**
     * Timeout for every GET below. Volley's default is one retry with a backoff multiplier of 1,
     * so the second attempt waits 7500 + 7500 × 1 = 15000 ms. A dead server is therefore reported
     * after about 22.5 s in total.
     */
    private static final int SOCKET_TIMEOUT = 7500;

    /**
     * Base of every web-service URL, from the JVM system property pasos.server.
     */
    private static final String SERVER = System.getProperty("pasos.server", "https://app.example:5000");

    /**
     * Each connector owns its own queue, and Volley.newRequestQueue starts dispatcher threads for
     * it. Every new PasosWSConnector adds another queue instead of sharing one.
     */
    private RequestQueue queue;
    private Gson gson;

    /**
     * Constructor de la clase
     * @param context contexto a traves del cual ejecuta volley
     */
    public PasosWSConnector(Context context) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in responses must match this pattern, for example "5/3/21 02:30 PM". Because hh is
        // the 12-hour clock, only the AM/PM marker tells morning from afternoon.
        gsonBuilder.setDateFormat("d/M/yy hh:mm a");
        this.gson = gsonBuilder.create();
        this.queue = Volley.newRequestQueue(context);
    }

    /**
     * Metodo que envia llamada a un array del WS y la convierte a elementos del tipo pasado por parametro
     * @param url url a la que lanzar la request
     * @param methodCallback funcion que se llama al completar la llamada al web service
     * @param typeArray tipo de datos del elemento que devolvera. Se tiene que pasar en forma de ARRAY
     * @param <T> tipo de lista en el que se devolveran los resultados de vuelta
     */
    private <T> void sendArrayPetition(String url, final GetCallBack<List<T>> methodCallback, final Class<T[]> typeArray){
        // Volley delivers both listeners on the main thread, so the Gson parsing and the callback
        // run there.
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        T[] elementos = gson.fromJson(response.toString(), typeArray);
                        // Arrays.asList returns a fixed-size view of the array, so add or remove
                        // on the list throws UnsupportedOperationException. An empty JSON array
                        // gives an empty list, not null.
                        List<T> lista = Arrays.asList(elementos);
                        methodCallback.execute(lista);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A null list means the request failed (network, HTTP error or timeout).
                        // Callbacks must check for null before using the list.
                        methodCallback.execute(null);
                    }
                });
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsArrayRequest);
    }

    /**
     * Metodo que envia llamada a un objeto del WS y extrae de el un string
     * @param url url a la que lanzar la request
     * @param methodCallback funcion que se llama al completar la llamada al web service
     * @param key clave del actual response para extraer el string
     */
    private void sendStringPetition(String url, final GetCallBack<String> methodCallback, final String key){
        JsonObjectRequest jsObjectrequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getProperty returns null when the key is absent. The callback then gets
                        // null both for a missing key and for a failed request.
                        Properties propiedades = gson.fromJson(response.toString(), Properties.class);
                        String result = propiedades.getProperty(key);
                        methodCallback.execute(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        methodCallback.execute(null);
                    }
                });
        jsObjectrequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjectrequest);
    }

    /**
     * Metodo que envia llamada a un elemento del WS y lo deserializa a una clase
     * @param url url a la que lanzar la request
     * @param methodCallback funcion que se llama al completar la llamada al web service
     * @param type tipo de datos del elemento que devolvera. Se tiene que pasar en forma de clase
     * @param <T> tipo donde se devolvera el resultado de vuelta
     */
    private <T> void sendObjectPetition(String url, final GetCallBack<T> methodCallback, final Class<T> type) {
        JsonObjectRequest jsObjectrequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unknown JSON members are ignored, and fields missing from the JSON keep
                        // their default values.
                        T elemento = gson.fromJson(response.toString(), type);
                        methodCallback.execute(elemento);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        methodCallback.execute(null);
                    }
                });
        jsObjectrequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjectrequest);
    }

    /**
     * Metodo que envia una llamada POST al web service pasandole los parametros especificados.
     * @param url url a la que solicitar la conexion
     * @param params mapa clave -> valor que se envia al WS
     * @param methodCallback propiedad de la clase que se ejecuta al final de la llamada
     */
    private void sendPostPetition(String url, final Map<String, String> params, final PostCallBack methodCallback) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // Even an HTTP success goes through checkPostResponse. A body that is not
                        // {"result":"ok"} reaches the callback as false, with the raw body as the
                        // second argument.
                        methodCallback.execute(checkPostResponse(response), response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the callback gets false and an empty string.
                        // The image uploads below pass "Error" instead.
                        methodCallback.execute(false, "");
                        Log.e("PasosWSConnector", "Error en la llamada al ws", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body when it builds the body. The
                // map is the caller's own instance, not a copy.
                return params;
            }
        };
        // 10 s timeout and 0 retries, so Volley does not send a timed-out POST a second time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    /**
     * Metodo llama al webservice para obtener una lista de boulderrooms
     * @param methodCallback funcion que recibe la lista al ser ejecutada
     */
    public void getListBoulderRooms(final GetCallBack<List<BoulderRoom>> methodCallback){
        sendArrayPetition(SERVER + "/boulderrooms", methodCallback, BoulderRoom[].class);
    }

    /**
     * Metodo llama ws y devuelve los escaladores registrados en un rocodromo determinado
     * @param boulderroomid id de la boulderroom
     * @param methodCallback funcion que se ejecuta al ser llamada
     */
    public void getListClimbersRoom(final Integer boulderroomid,
                                  final GetCallBack<List<Climber>> methodCallback){
        // boulderroomid must not be null, since toString would throw. Here and below, path values
        // are appended as given without URL encoding, so a '/' inside a value would add an extra
        // path segment.
        String url = SERVER + "/climbersroom/" + boulderroomid.toString();
        sendArrayPetition(url, methodCallback, Climber[].class);
    }

    /**
     * Metodo llama el ws y devuelve los boulderproblems de una sala y provincia.
     * @param roomid id de la sala
     * @param province provincia
     * @param getAll booleano, true todos, false solo validos
     * @param methodCallback metodo a ejecutar despues
     */
    public void getListBoulders(Integer roomid, String province, boolean getAll,
                                final GetCallBack<List<Boulder>> methodCallback){
        // Example: roomid 3, province "p" and getAll true give ".../boulderproblems/3/p/all". With
        // getAll false the "/all" suffix is dropped.
        String url = SERVER + "/boulderproblems/" + roomid.toString() + "/" + province +
                (getAll?"/all":"");
        sendArrayPetition(url, methodCallback, Boulder[].class);
    }

    /**
     * Metodo que actualiza el listado de las cosas escaladas por el escalador y lo devuelve
     * @param username username
     * @param token token que se añade a la url
     * @param methodCallback funcion a la que se llama luego
     */
    public void getClimbsClimber(String username, String token,
                                 final GetCallBack<List<Boulder>> methodCallback){
        // Here the token travels as a path segment, not as a form field as in the POST methods.
        final String url = SERVER + "/climberclimbs/" + username + "/" + token;
        sendArrayPetition(url, methodCallback, Boulder[].class);
    }

    /**
     * Metodo que actualiza el listado de las cosas creadas por el escalador y lo devuelve
     * @param username username
     * @param token token que se añade a la url
     * @param methodCallback funcion a la que se llama luego
     */
    public void getCreationsClimber(String username, String token,
                                    final GetCallBack<List<Boulder>> methodCallback){
        final String url = SERVER + "/climbercreations/" + username + "/" + token;
        sendArrayPetition(url, methodCallback, Boulder[].class);
    }

    /**
     * Metodo que descarga los datos del escalador en cuestion
     * @param token token del escalador
     * @param methodCallback funcion a la que se llama luego
     */
    public void getClimber(String token, final GetCallBack<Climber> methodCallback){
        final String url = SERVER + "/climber/" + token;
        sendObjectPetition(url, methodCallback, Climber.class);
    }

    /**
     * Metodo que descarga el boulderproblem a partir del id
     * @param boulderid id del boulderproblem
     * @param climberid id del climber
     * @param methodCallback funcion a la que se llama luego
     */
    public void getBoulderProblem(String boulderid, String climberid,
                                  final GetCallBack<Boulder> methodCallback){
        final String url = SERVER + "/boulderproblem/" + boulderid + "/" + climberid;
        sendObjectPetition(url, methodCallback, Boulder.class);
    }

    /**
     * Metodo que solicita al web service un nombre random para un problema.
     * @param boulderroom nombre del rocodromo
     * @param methodCallback funcion que se llama al recibir la respuesta
     */
    public void generateProblemName(String boulderroom,
                                    final GetCallBack<String> methodCallback){
        final String url = SERVER + "/generateproblemname/" + boulderroom;
        // The reply must be a JSON object whose "problemname" member holds the name. Otherwise the
        // callback receives null.
        sendStringPetition(url, methodCallback, "problemname");
    }

    /**
     * Metodo que sube al web service el climber en cuestion.
     * @param climber climber que subir
     * @param methodCallback metodo al realizar la accion
     */
    public void addClimber(Climber climber, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        // Every POST carries the current login token as "token", read from LoginManager at the
        // moment the map is built.
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("username", climber.getUsername());
        sendPostPetition(SERVER + "/addclimber", miparams, methodCallback);
    }

    /**
     * Metodo que actualiza el escalador en el servidor
     * @param climber climber a actualizar
     * @param methodCallback funcion que se ejecuta despues
     */
    public void updateClimber(Climber climber, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("username", climber.getUsername());
        // defaultroom_id is sent only when a default room is set. Otherwise the field is left out
        // entirely rather than sent empty.
        if (climber.getDefaultroom()!=null) miparams.put("defaultroom_id",
                climber.getDefaultroom().getId().toString());
        sendPostPetition(SERVER + "/updateclimber", miparams, methodCallback);
    }

    /**
     * Metodo que envia un POST al servidor
     * @param boulderroom rocodromo a crear
     * @param methodCallback funcion que se ejecuta despues del POST
     */
    public void addBoulderRoom(BoulderRoom boulderroom, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("roomname", boulderroom.getRoomname());
        sendPostPetition(SERVER + "/addboulderroom", miparams, methodCallback);
    }

    /**
     * Metodo que genera el image data a partir del bitmap
     * @param image bitmap a partir del cual generar la informacion
     * @return byte array
     */
    private byte[] getFileDataFromBitmap(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality is 90 out of 100. The bitmap must be non-null because compress is called on it
        // directly.
        image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Metodo que hace un post de boulderproblem al servidor
     * @param boulder problem a subir
     * @param methodCallback posteriormente se ejecuta esta funcion
     */
    public void addBoulderProblem(final Boulder boulder, final PostCallBack methodCallback){
        final VolleyImagePostRequest volleyImagePostRequest = new VolleyImagePostRequest(Request.Method.POST,
                SERVER + "/addboulderproblem",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // response.data is decoded with the platform default charset, which is
                        // UTF-8 on Android. The same text is both checked and handed to the
                        // callback.
                        methodCallback.execute(checkPostResponse(new String(response.data)),
                                new String(response.data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        methodCallback.execute(false, "Error");
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The map is rebuilt each time getParams runs. The token and boulder fields are
                // read at that moment, not when the request object is created.
                params.put("token", LoginManager.getInstance().getTokenId());
                params.put("problemname", Utils.convertStringToUTF8(boulder.getProblemname()));
                params.put("roomid", boulder.getRoomid());
                // The holds go as a single form field containing their JSON text, produced by the
                // same Gson instance.
                params.put("holds", gson.toJson(boulder.getHolds()));
                params.put("difficulty", Utils.convertStringToUTF8(boulder.getDifficulty()));
                params.put("creatorid", boulder.getCreator().getId());
                return params;
            }

            @Override
            protected Map<String, VolleyImagePostRequest.DataPart> getByteData() {
                Map<String, VolleyImagePostRequest.DataPart> params = new HashMap<>();
                // Both bitmaps are compressed here and each must be non-null. The file names are
                // fixed and identical for every upload.
                params.put("image", new VolleyImagePostRequest.DataPart("temp.jpg",
                        getFileDataFromBitmap(boulder.getImageBitmap())));
                params.put("raw_image", new VolleyImagePostRequest.DataPart("temp2.jpg",
                        getFileDataFromBitmap(boulder.getRawImageBitmap())));
                return params;
            }
        };
        // 20 s for the multipart upload with no retry, so a slow upload is not posted twice.
        volleyImagePostRequest.setRetryPolicy(
                new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(volleyImagePostRequest);
    }

    /**
     * Metodo que hace un post de boulderproblem al servidor para actualizarlo por completo
     * @param boulder problem a actualizar
     * @param methodCallback posteriormente se ejecuta esta funcion
     */
    public void updateFullBoulderProblem(final Boulder boulder, final PostCallBack methodCallback){
        final VolleyImagePostRequest volleyImagePostRequest = new VolleyImagePostRequest(Request.Method.POST,
                SERVER + "/updatefullboulder",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        methodCallback.execute(checkPostResponse(new String(response.data)),
                                new String(response.data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        methodCallback.execute(false, "Error");
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", LoginManager.getInstance().getTokenId());
                // problemid selects the boulder being replaced, so getId must not be null.
                params.put("problemid", boulder.getId().toString());
                params.put("problemname", Utils.convertStringToUTF8(boulder.getProblemname()));
                params.put("holds", gson.toJson(boulder.getHolds()));
                params.put("difficulty", Utils.convertStringToUTF8(boulder.getDifficulty()));
                return params;
            }

            @Override
            protected Map<String, VolleyImagePostRequest.DataPart> getByteData() {
                Map<String, VolleyImagePostRequest.DataPart> params = new HashMap<>();
                // Only the "image" part is sent here; there is no "raw_image" part as in
                // addBoulderProblem.
                params.put("image", new VolleyImagePostRequest.DataPart("temp.jpg",
                        getFileDataFromBitmap(boulder.getImageBitmap())));
                return params;
            }
        };
        // As in addBoulderProblem: 20 s for the multipart upload with no retry, so a slow upload
        // is not posted twice.
        volleyImagePostRequest.setRetryPolicy(
                new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(volleyImagePostRequest);
    }

    /**
     * Metodo que genera un POST al servidor para crear una cosa nueva
     * @param climb nueva cosa a crear
     * @param methodCallback metodo a ejecutar una vez completado
     */
    public void addClimb(Climb climb, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("boulderid", climb.getProblemid());
        // getTries must not be null; its text form is sent.
        miparams.put("tries", climb.getTries().toString());
        sendPostPetition(SERVER + "/addclimb", miparams, methodCallback);
    }

    /**
     * Metodo que genera un POST al servidor para crear un comentario
     * @param comentario contenido del comentario
     * @param boulderproblemid id del boulderproblem
     * @param climberid id del cliente
     * @param methodCallback metodo a ejecutar una vez completado
     */
    public void addComment(String comentario, String boulderproblemid, String climberid,
                           final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("text", comentario);
        miparams.put("boulderid", boulderproblemid);
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/addcomment", miparams, methodCallback);
    }

    /**
     * Metodo genera un POST al servidor para actualizar una cosa
     * @param climb cosa a actualizar
     * @param methodCallback metodo a ejecutar una vez completado
     */
    public void updateClimb(Climb climb, PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("boulderid", climb.getProblemid());
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("tries", climb.getTries().toString());
        sendPostPetition(SERVER + "/updateclimb", miparams, methodCallback);
    }

    /**
     * Metodo genera un POST al servidor para borrar una cosa
     * @param climb cosa a borrar
     * @param methodCallback metodo a ejecutar una vez completado
     */
    public void deleteClimb(Climb climb, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("boulderid", climb.getProblemid().toString());
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/deleteclimb", miparams, methodCallback);
    }

    /**
     * Metodo genera un POST al servidor para marcar a favoritos un problema
     * @param boulderproblemid id del problema
     * @param methodCallback metodo a ejecutar despues
     */
    public void addFav(String boulderproblemid, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("boulderid", boulderproblemid);
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/addfav", miparams,  methodCallback);
    }

    /**
     * Metodo que se conecta al web service y borra un favorito
     * @param boulderproblemid id del problema
     * @param methodCallback metodo a ejecutar despues
     */
    public void deleteFav(String boulderproblemid, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("boulderid", boulderproblemid);
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/deletefav", miparams, methodCallback);
    }

    /**
     * Metodo que genera un POST al servidor para borrar un problema
     * @param problemid id del problema a borrar
     * @param methodCallback metodo al terminar la ejecucion
     */
    public void deleteBoulder(String problemid, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("boulderid", problemid);
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/deleteboulderproblem", miparams, methodCallback);
    }

    /**
     * Metodo genera un POST al WS para actualizar un boulderproblem
     * @param boulderproblem boulder a actualizar
     * @param methodCallback metodo a ejecutar despues
     */
    public void updateBoulder(Boulder boulderproblem, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("id", boulderproblem.getId().toString());
        // getInvalid must not be null; its toString text is sent as the "invalid" field.
        miparams.put("invalid", boulderproblem.getInvalid().toString());
        sendPostPetition(SERVER + "/updateboulder", miparams, methodCallback);
    }

    /**
     * Metodo que genera un POST al WS para actualizar el token que recibira las notificaciones.
     * @param tokenID tokenID
     * @param methodCallback metodo a ejecutar despues
     */
    public void updatepushid(String tokenID, final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        miparams.put("pushtoken", tokenID);
        // Sends the language code of the device's default locale, for example "es".
        miparams.put("language", Locale.getDefault().getLanguage());
        sendPostPetition(SERVER + "/updatepushid", miparams, methodCallback);
    }

    /**
     * Metodo que genera un POST al WS para quitar el token que recibira las notificaciones.
     * @param methodCallback metodo a ejecutar despues
     */
    public void removepushid(final PostCallBack methodCallback){
        Map<String,String> miparams = new HashMap<>();
        miparams.put("token", LoginManager.getInstance().getTokenId());
        sendPostPetition(SERVER + "/removepushid", miparams, methodCallback);
    }

    /**
     * Metodo que revisa la respuesta recibida por el servidor web y comprueba si hubo errores.
     * @param response respuesta recibida
     * @return true si la respuesta es correcta
     */
    private boolean checkPostResponse(String response){
        try {
            JSONObject jsonresponse = new JSONObject(response);
            // {"result":"ok"} gives true and {"result":"error"} gives false. The comparison is
            // case-sensitive. A body without "result", or one that is not JSON, throws
            // JSONException and yields false.
            return "ok".equals(jsonresponse.getString("result"));
        } catch (JSONException e) {
            Log.e("PasosWSConnector", "Error parsin response", e);
            return false;
        }
    }

}
