package com.welrera.pablo.pasos.dto.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Escalador. El id es el de su cuenta de Google; defaultroom es el rocódromo por defecto, null
 * mientras no haya elegido ninguno.
 */
public class Climber implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("defaultroom")
    @Expose
    private BoulderRoom defaultroom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public BoulderRoom getDefaultroom() {
        return defaultroom;
    }

    public void setDefaultroom(BoulderRoom defaultroom) {
        this.defaultroom = defaultroom;
    }
}
