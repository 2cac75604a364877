package com.welrera.pablo.pasos.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welrera.pablo.pasos.ButtonHoldManager;
import com.welrera.pablo.pasos.dto.Circulo;

/**
 * Utility de dibujo de componentes en canvas de cualquier tipo
 */
public class DrawUtils {

    /**
     * Dibuja círculos de los diferentes tipos en un canvas
     * @param canvas Canvas sobre el que se dibuja
     * @param circulo Círculo a dibujar
     * @param showCircuitNumber Si se muestra el número de orden junto al círculo
     */
    public static void drawCircle(Canvas canvas, Circulo circulo, boolean showCircuitNumber) {
        // x and y are fractions of the canvas size and are multiplied by its width and height,
        // while radio is used unscaled in pixels. For example, x = 0.25 on a 1080 px wide canvas
        // puts the centre at 270.
        float x = circulo.getX();
        float y = circulo.getY();
        int type = circulo.getColor();
        int radio = circulo.getRadio();
        int indice = circulo.getOrder();

        // The stroke style draws only the ring and its spokes. textPaint keeps the default fill
        // style, so the order numbers come out solid.
        Paint paint = new Paint();// brocha
        paint.setStyle(Paint.Style.STROKE); // Para que al rellenar no tape todo el canvas
        paint.setAntiAlias(true); //  Si ponemos esto, se ve bien
        paint.setStrokeWidth(6); // como sería el grueso del lápiz
        paint.setTextSize(18);

        Paint textPaint = new Paint();
        textPaint.setTextSize(24);

        // Holds with no case below draw nothing, and a null hold makes the switch throw
        // NullPointerException.
        ButtonHoldManager.HoldButton holdButton = ButtonHoldManager.HoldButton.getHoldByType(type);
        switch (holdButton) {
            case NORMAL_RED:
                paint.setColor(Color.RED);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                // Only NORMAL, LEFT and RIGHT holds draw the order number; START, TOP and FOOT
                // ignore showCircuitNumber. The baseline sits one radius right of and above the
                // centre, at the circle's upper right.
                if (showCircuitNumber) {
                    textPaint.setColor(Color.RED);
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case START_RED:
                paint.setColor(Color.RED);
                // At 235 degrees, cos is about -0.574 and sin about -0.819. Canvas y grows
                // downwards, so subtracting sin*r moves both end points 0.819*r down. Adding and
                // subtracting cos*r places them 0.574*r to the left and right, giving two spokes
                // to the lower rim.
                float cosenoStart = (float) Math.cos(Math.toRadians(235));
                float senoStart = (float) Math.sin(Math.toRadians(235));
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x + cosenoStart * radio, canvas.getHeight()*y - senoStart * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                canvas.drawLine(canvas.getWidth()*x - cosenoStart * radio, canvas.getHeight()*y - senoStart * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
            case TOP_RED:
                paint.setColor(Color.RED);
                float cosenoTop = (float) Math.cos(Math.toRadians(235));
                float senoTop = (float) Math.sin(Math.toRadians(235));
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                // Here sin*r is added, which moves the end points 0.819*r up, so the same angle
                // gives two spokes to the upper rim.
                canvas.drawLine(canvas.getWidth()*x + cosenoTop * radio, canvas.getHeight()*y + senoTop * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                canvas.drawLine(canvas.getWidth()*x - cosenoTop * radio, canvas.getHeight()*y + senoTop * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
            case LEFT_RED:
                paint.setColor(Color.RED);
                textPaint.setColor(Color.RED);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                // A single spoke runs from the centre to the left edge of the ring.
                canvas.drawLine(canvas.getWidth()*x - radio, canvas.getHeight()*y, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                if (showCircuitNumber) {
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case RIGHT_RED:
                textPaint.setColor(Color.RED);
                paint.setColor(Color.RED);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                // A single spoke runs from the centre to the right edge of the ring.
                canvas.drawLine(canvas.getWidth()*x + radio, canvas.getHeight()*y, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                if (showCircuitNumber) {
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case FOOT_RED:
                paint.setColor(Color.RED);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                // The spoke runs from the centre straight down to the bottom of the ring.
                canvas.drawLine(canvas.getWidth()*x, canvas.getHeight()*y + radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
            case NORMAL_BLUE:
                paint.setColor(Color.BLUE);
                textPaint.setColor(Color.BLUE);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                if (showCircuitNumber) {
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case START_BLUE:
                paint.setColor(Color.BLUE);
                // This uses the same geometry as START_RED and TOP_RED; only the colour differs.
                float cosenoStartBlue = (float) Math.cos(Math.toRadians(235));
                float senoStartBlue = (float) Math.sin(Math.toRadians(235));
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x + cosenoStartBlue * radio, canvas.getHeight()*y - senoStartBlue * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                canvas.drawLine(canvas.getWidth()*x - cosenoStartBlue * radio, canvas.getHeight()*y - senoStartBlue * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
            case TOP_BLUE:
                paint.setColor(Color.BLUE);
                float cosenoTopBlue = (float) Math.cos(Math.toRadians(235));
                float senoTopBlue = (float) Math.sin(Math.toRadians(235));
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x + cosenoTopBlue * radio, canvas.getHeight()*y + senoTopBlue * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                canvas.drawLine(canvas.getWidth()*x - cosenoTopBlue * radio, canvas.getHeight()*y + senoTopBlue * radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
            case LEFT_BLUE:
                paint.setColor(Color.BLUE);
                textPaint.setColor(Color.BLUE);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x - radio, canvas.getHeight()*y, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                if (showCircuitNumber) {
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case RIGHT_BLUE:
                paint.setColor(Color.BLUE);
                textPaint.setColor(Color.BLUE);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x + radio, canvas.getHeight()*y, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                if (showCircuitNumber) {
                    canvas.drawText(Integer.toString(indice), canvas.getWidth()*x + radio, canvas.getHeight()*y - radio , textPaint);
                }
                break;
            case FOOT_BLUE:
                paint.setColor(Color.BLUE);
                canvas.drawCircle(canvas.getWidth()*x, canvas.getHeight()*y, radio, paint);
                canvas.drawLine(canvas.getWidth()*x, canvas.getHeight()*y + radio, canvas.getWidth()*x, canvas.getHeight()*y, paint);
                break;
        }
    }

    /**
     * Dibuja una franja de marca de agua en el canvas
     * @param canvas Canvas sobre el que se dibuja
     * @param initialHeight Altura donde empieza la franja
     * @param name Texto de la derecha
     * @param fileName Texto de la izquierda
     * @param info Texto con la información a mostrar
     * @param infoColor Color del texto/letra de la información
     */
    public static void drawWaterMark(Canvas canvas, int initialHeight, String name, String fileName, String info, int infoColor) {
        // The strip is 30 px high starting at initialHeight. All its text shares the baseline
        // initialHeight + 25, which is 5 px above the bottom edge.
        Paint paint = new Paint();// brocha
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        paint.setAntiAlias(true);


        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, initialHeight, canvas.getWidth(), initialHeight + 30, paint);

        // Escribiendo el texto de la derecha
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // With RIGHT alignment, the name ends 2 px from the right edge.
        float textoDerechaTam = canvas.getWidth()- 2;
        canvas.drawText(name, textoDerechaTam, initialHeight + 30 - 5 , paint);

        // Escribiendo el texto de la izquierda
        float textoIzq = 0;
        // An empty fileName leaves textoIzq at 0, so the info starts at x = 10 and gets no
        // parentheses.
        if (!"".equals(fileName)) {
            paint.setTextAlign(Paint.Align.LEFT);
            textoIzq = paint.measureText(fileName);
            canvas.drawText(fileName, 2, initialHeight + 30 - 5 , paint);
        }

        // Escribiendo el texto de información a la derecha del texto de la izquierda
        if (!"".equals(info)) {
            String infoText = !"".equals(fileName) ? "(" + info + ")" : info;
            float infoTam = paint.measureText(infoText);
            // Si existe texto en info, se pinta un rectángulo blanco detrás de esa info
            canvas.drawRect(2 + textoIzq + 8, initialHeight + 1, 2 + textoIzq + 8 + infoTam, initialHeight + 30 - 2, paint);
            // This is needed when fileName is empty, since the alignment is then still RIGHT from
            // the name.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(infoColor);
            canvas.drawText(infoText, 2 + textoIzq + 8, initialHeight + 30 - 5 , paint);
        }
    }
}
