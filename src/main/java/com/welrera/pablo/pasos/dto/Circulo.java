package com.welrera.pablo.pasos.dto;

/**
 * Círculo marcado sobre la foto: una presa del problema.
 */
public class Circulo {

    /**
     * Posición del centro como fracción del ancho y alto de la imagen (0..1), de modo que el
     * círculo sigue al zoom y al desplazamiento de la foto.
     */
    private float x;
    private float y;

    /**
     * Tipo de presa: el type de ButtonHoldManager.HoldButton (color base más el desplazamiento del tipo).
     */
    private final int color;

    /**
     * Radio en píxeles de la imagen.
     */
    private final int radio;

    /**
     * Número de orden de la presa en el problema.
     */
    private final int order;

    public Circulo(float x, float y, int color, int radio, int order) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.radio = radio;
        this.order = order;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getColor() {
        return color;
    }

    public int getRadio() {
        return radio;
    }

    public int getOrder() {
        return order;
    }
}
