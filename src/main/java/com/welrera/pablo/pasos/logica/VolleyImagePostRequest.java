package com.welrera.pablo.pasos.logica;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Request de volley que envia por POST multipart/form-data los campos de getParams() y los ficheros
 * de getByteData(), y entrega la NetworkResponse tal cual al listener.
 */
public class VolleyImagePostRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    private final String boundary = "pasos-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    /**
     * Constructor de la clase
     * @param method metodo http, Request.Method.POST
     * @param url url a la que se envia
     * @param listener recibe la respuesta del servidor
     * @param errorListener recibe el error de red o http
     */
    public VolleyImagePostRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * Ficheros a enviar: nombre del campo -> DataPart. Las subclases lo sobreescriben; por defecto
     * no hay ninguno.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Each field value is written a byte per char (DataOutputStream.writeBytes keeps the low byte
     * only), so a value must arrive as one char per byte: callers pass names through
     * Utils.convertStringToUTF8, which gives exactly the UTF-8 bytes.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(dos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeDataPart(dos, entry.getKey(), entry.getValue());
                }
            }
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            // Writing to memory does not fail; should it, there is no body.
            e.printStackTrace();
            return null;
        }
    }

    private void writeTextPart(DataOutputStream dos, String name, String value) throws IOException {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        dos.writeBytes(LINE_END);
        // A null value (no token, for example) goes as an empty field.
        dos.writeBytes(value == null ? "" : value);
        dos.writeBytes(LINE_END);
    }

    private void writeDataPart(DataOutputStream dos, String name, DataPart dataPart) throws IOException {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + dataPart.getFileName() + "\"" + LINE_END);
        dos.writeBytes("Content-Type: " + dataPart.getType() + LINE_END);
        dos.writeBytes(LINE_END);
        dos.write(dataPart.getContent());
        dos.writeBytes(LINE_END);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * Fichero de una parte del multipart: nombre del fichero y su contenido.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        /**
         * Content type from the file name's extension, for example image/jpeg for "temp.jpg".
         */
        String getType() {
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type != null ? type : "application/octet-stream";
        }
    }
}
