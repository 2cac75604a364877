/*
 * Marks one climber's favourite on a boulder by their two ids. The nested climber, under the JSON
 * key "climberfav", is only read from responses.
 */
package com.welrera.pablo.pasos.dto.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoulderFav implements Serializable {
    @SerializedName("boulderid")
    @Expose
    private String boulderid;

    @SerializedName("climberid")
    @Expose
    private String climberid;

    @SerializedName("climberfav")
    @Expose(serialize = false)
    private Climber climber;

    public Climber getClimber() {
        return climber;
    }
}
