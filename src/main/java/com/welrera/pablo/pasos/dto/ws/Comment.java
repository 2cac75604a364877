/*
 * One comment on a boulder as sent and received through Gson: the text under the JSON key "text",
 * the author, the creation date and an edited flag. toString gives the display form "text
 * (username, date)", formatting the date with Utils.sdf.
 */
package com.welrera.pablo.pasos.dto.ws;

import com.welrera.pablo.pasos.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

    @SerializedName("text")
    @Expose
    private String commentText;

    @SerializedName("creator")
    @Expose
    private Climber creator;

    @SerializedName("createddate")
    @Expose
    private Date createddate;

    @SerializedName("edited")
    @Expose
    private Boolean edited;

    public Date getCreateddate() {
        return createddate;
    }

    public String getCommentText() {
        return commentText;
    }

    public Climber getCreator() {
        return creator;
    }

    @Override
    public String toString() {
        // Throws if creator or createddate is null. Example: "Nice" by user1 gives "Nice (user1,
        // <formatted date>)".
        return this.commentText + " ("+this.creator.getUsername()+", "+Utils.sdf.format(this.createddate)+")";
    }
}
