package com.welrera.pablo.pasos.dto.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Rocódromo (boulder room).
 */
public class BoulderRoom implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("roomname")
    @Expose
    private String roomname;

    public Integer getId() {
        return id;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    /**
     * The rooms autocomplete writes the chosen item's toString into its field, so it is the name.
     */
    @Override
    public String toString() {
        return roomname;
    }
}
