/*
 * Records one climber's ascent of a problem: the two ids, the number of tries and the date. The
 * nested climber comes only from responses and is never sent. Equality and hashing use only
 * climberid and problemid, so two records of the same climber on the same problem are equal
 * whatever their tries or dates. That matters for set membership and list contains checks.
 * toString builds the display line from the nested climber and the formatted date.
 */
package com.welrera.pablo.pasos.dto.ws;

import com.welrera.pablo.pasos.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Climb implements Serializable {

    /**
     * Part of the identity used by equals and hashCode, together with problemid.
     */
    @SerializedName("climberid")
    @Expose
    private String climberid;

    @SerializedName("problemid")
    @Expose
    private String problemid;

    @SerializedName("tries")
    @Expose
    private Integer tries;

    @SerializedName("climbdate")
    @Expose
    private Date climbdate;

    /**
     * Read-only from responses, so it is null on a Climb built locally.
     */
    @SerializedName("climber")
    @Expose(serialize = false)
    private Climber climber;

    public Date getClimbdate() {
        return climbdate;
    }

    public String getClimberid() {
        return climberid;
    }

    public void setClimberid(String climberid) {
        this.climberid = climberid;
    }

    public Integer getTries() {
        return tries;
    }

    public void setTries(Integer tries) {
        this.tries = tries;
    }

    public String getProblemid() {
        return problemid;
    }

    public void setProblemid(String problemid) {
        this.problemid = problemid;
    }

    public Climber getClimber() {
        return climber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Climb climb = (Climb) o;

        // Null-safe comparison: two climbs whose ids are both null compare equal on that field.
        if (climberid != null ? !climberid.equals(climb.climberid) : climb.climberid != null)
            return false;
        return problemid != null ? problemid.equals(climb.problemid) : climb.problemid == null;

    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal climbs hash alike.
        return Objects.hash(climberid, problemid);
    }

    @Override
    public String toString() {
        // Needs the nested climber and climbdate to be set, so it only works on climbs read from a
        // response. Example: user1 with 3 tries gives "user1 (<date as Utils.sdf formats it>) - 3
        // tries".
        return getClimber().getUsername() + " ("+Utils.sdf.format(climbdate)+") - " + this.tries + " tries";
    }
}
