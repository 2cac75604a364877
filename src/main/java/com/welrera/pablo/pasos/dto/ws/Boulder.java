/*
 * Holds one boulder problem as exchanged with the web service through Gson, with nested lists of
 * climbs, comments, holds and favourites. Fields marked @Expose(serialize = false), such as
 * climbed, correct, isfavourite and numfavs, are read from responses but left out when sending,
 * wherever the Gson instance honours @Expose. The transient bitmaps hold images for upload and are
 * skipped by both Java serialization and Gson. compareTo sorts boulders by id, highest first.
 */
package com.welrera.pablo.pasos.dto.ws;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Boulder implements Serializable, Comparable<Boulder>{

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("roomid")
    @Expose
    private String roomid;

    @SerializedName("problemname")
    @Expose
    private String problemname;

    @SerializedName("difficulty")
    @Expose
    private String difficulty;

    /**
     * Null until Gson fills it from a response; the same holds for comments, holds and favs.
     */
    @SerializedName("climbs")
    @Expose
    private List<Climb> climbs = null;

    @SerializedName("comments")
    @Expose
    private List<Comment> comments = null;

    @SerializedName("createddate")
    @Expose
    private Date createddate;

    @SerializedName("creator")
    @Expose
    private Climber creator;

    @SerializedName("climbed")
    @Expose(serialize = false)
    private Boolean climbed;

    @SerializedName("correct")
    @Expose(serialize = false)
    private Boolean correct;

    @SerializedName("isfavourite")
    @Expose(serialize = false)
    private Boolean isFavourite;

    @SerializedName("numfavs")
    @Expose(serialize = false)
    private Integer numfavs;

    @SerializedName("holds")
    @Expose
    private List<Hold> holds = null;

    /**
     * Image URL as returned by the service. getImage rewrites it before use.
     */
    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("raw_image")
    @Expose
    private String raw_image;

    @SerializedName("favs")
    @Expose
    private List<BoulderFav> favs = null;

    /**
     * Exposed both ways, so a value set through setInvalid is sent with the boulder.
     */
    @SerializedName("invalid")
    @Expose
    private Boolean invalid;

    // Only for the upload: a Bitmap is not Serializable, so the boulder travels without them.
    private transient Bitmap imageBitmap;

    private transient Bitmap rawImageBitmap;

    public List<Climb> getClimbs() {
        return climbs;
    }

    public Date getCreateddate() {
        return createddate;
    }

    public Climber getCreator() {
        return creator;
    }

    public void setCreator(Climber creator) {
        this.creator = creator;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public List<Hold> getHolds() {
        return holds;
    }

    public void setHolds(List<Hold> holds) {
        this.holds = holds;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image.replace("localhost","10.0.2.2");
    }

    public String getRawImage() {
        // Same rewrite for the raw image URL, which must also be non-null.
        return raw_image.replace("localhost","10.0.2.2");
    }

    public String getProblemname() {
        return problemname;
    }

    public void setProblemname(String problemname) {
        this.problemname = problemname;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getRawImageBitmap() {
        return rawImageBitmap;
    }

    public void setRawImageBitmap(Bitmap rawImageBitmap) {
        this.rawImageBitmap = rawImageBitmap;
    }

    public Boolean getClimbed() {
        return climbed;
    }

    public Integer getNumfavs() {
        return numfavs;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public Boolean getFavourite() {
        return isFavourite;
    }

    public List<BoulderFav> getFavs() {
        return favs;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public void setInvalid(Boolean invalid) {
        this.invalid = invalid;
    }

    @Override
    public int compareTo(Boulder another) {
        // Operands are reversed, so sorting gives descending ids. Example: ids 3 and 7 give
        // 7.compareTo(3) = 1, so the boulder with id 3 sorts after 7. A null id on either side
        // throws.
        return another.id.compareTo(this.id);
    }
}
