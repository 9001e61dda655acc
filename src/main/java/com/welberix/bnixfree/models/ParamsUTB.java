/*
 * Serializable bundle of eleven strings: villeD and villeA with their ids idVilleD and idVilleA,
 * plus route_id, dateD, price, nbrePlace, id, bus_id and ticket_id.
 */
package com.welberix.bnixfree.models;

import java.io.Serializable;

public final class ParamsUTB implements Serializable {

    public String villeD;
    public String villeA;
    public String idVilleD;
    public String idVilleA;
    public String route_id;
    public String dateD;
    public String price;
    public String nbrePlace;
    public String id;
    public String bus_id;
    public String ticket_id;

    public ParamsUTB() {
    }

    /**
     * idVilleD and idVilleA are not printed.
     */
    @Override
    public String toString() {
        return "ParamsUTB{" +
                "villeD='" + villeD + '\'' +
                ", villeA='" + villeA + '\'' +
                ", route_id='" + route_id + '\'' +
                ", dateD='" + dateD + '\'' +
                ", price='" + price + '\'' +
                ", nbrePlace='" + nbrePlace + '\'' +
                ", id='" + id + '\'' +
                ", bus_id='" + bus_id + '\'' +
                ", ticket_id='" + ticket_id + '\'' +
                '}';
    }

    /**
     * Takes nine strings in this exact order and leaves idVilleD and idVilleA null. Because every
     * parameter is a String, swapped arguments compile without error.
     */
    public ParamsUTB(String villeD, String villeA, String route_id, String dateD, String price, String nbrePlace, String id, String bus_id, String ticket_id) {
        this.villeD = villeD;
        this.villeA = villeA;
        this.route_id = route_id;
        this.dateD = dateD;
        this.price = price;
        this.nbrePlace = nbrePlace;
        this.id = id;
        this.bus_id = bus_id;
        this.ticket_id = ticket_id;
    }
}
