/*
 * Holds one cab's fields as strings, set once by a constructor and read through getters; the id
 * has no getter, and no field has a setter. The longer constructor delegates to the four-argument
 * one, so both forms share the same assignment of id, position and image.
 */
package com.prinera.customer.mr_drive.supportingfiles;

/**
 * A cab from a search reply. The four-argument form leaves the type and the service flags null.
 */
public class Cab {
    private String id;
    /**
     * Position values are kept as text and are neither parsed nor checked here, so a bad value
     * only shows up where it is read.
     */
    private String cablat;
    private String cablong;
    private String cabimg;
    private String cabtype;
    private String daily;
    private String rental;
    private String outstation;

    public Cab(String id, String cablat, String cablong, String cabimg) {
        this.id = id;
        this.cablat = cablat;
        this.cablong = cablong;
        this.cabimg = cabimg;
    }

    public Cab(String id, String cablat, String cablong, String cabimg, String cabtype, String daily, String rental, String outstation) {
        this(id, cablat, cablong, cabimg);
        this.cabtype = cabtype;
        this.daily = daily;
        this.rental = rental;
        this.outstation = outstation;
    }

    public String getCablat() {
        return cablat;
    }

    public String getCablong() {
        return cablong;
    }

    public String getCabimg() {
        return cabimg;
    }

    public String getCabtype() {
        return cabtype;
    }

    public String getDaily() {
        return daily;
    }

    public String getRental() {
        return rental;
    }

    public String getOutstation() {
        return outstation;
    }
}
