package com.welrera.pablo.pasos.dto.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Presa de un problema publicado, tal como se guarda un Circulo: x e y como fracción de la imagen,
 * type el tipo de ButtonHoldManager.HoldButton y radius el radio en píxeles.
 */
public class Hold implements Serializable {

    @SerializedName("x")
    @Expose
    private float x;

    @SerializedName("y")
    @Expose
    private float y;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("radius")
    @Expose
    private int radius;

    /**
     * For Gson, which fills the fields from the JSON.
     */
    private Hold() {
    }

    public Hold(float x, float y, int type, int radius) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.radius = radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getType() {
        return type;
    }

    public int getRadius() {
        return radius;
    }
}
