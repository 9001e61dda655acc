/*
 * Holds one schedule entry read from JSON, keeping every value as a string, counts and times
 * included. The JSON constructor requires nine keys, and getString throws JSONException as soon as
 * one is missing, leaving no partial object. The empty constructor leaves every field null. duree
 * is package-private and set by neither constructor, so toString prints it as null unless code in
 * this package assigns it.
 */
package com.welberix.bnixfree.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DteTimeDprt {

    public String id;
    public String bus_type_id;
    public String start_date;
    public String end_date;
    public String route_id;
    public String departure_time;
    public String arrival_time;
    public String recurring;
    /**
     * The seat count is kept as text; callers must parse it before doing arithmetic.
     */
    public String set_seats_count;
    String duree;

    public DteTimeDprt() {
    }

    public DteTimeDprt(JSONObject jsonObject) throws JSONException {
        this.id= jsonObject.getString("id");
        this.bus_type_id= jsonObject.getString("bus_type_id");
        this.start_date= jsonObject.getString("start_date");
        this.end_date= jsonObject.getString("end_date");
        this.route_id= jsonObject.getString("route_id");
        this.departure_time= jsonObject.getString("departure_time");
        this.arrival_time= jsonObject.getString("arrival_time");
        this.recurring= jsonObject.getString("recurring");
        this.set_seats_count= jsonObject.getString("set_seats_count");
        this.recurring= jsonObject.getString("recurring");
    }

    @Override
    public String toString() {
        return "DteTimeDprt{" +
                "id='" + id + '\'' +
                ", bus_type_id='" + bus_type_id + '\'' +
                ", route_id='" + route_id + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", departure_time='" + departure_time + '\'' +
                ", arrival_time='" + arrival_time + '\'' +
                ", recurring='" + recurring + '\'' +
                ", set_seats_count='" + set_seats_count + '\'' +
                ", duree='" + duree + '\'' +
                '}';
    }
}
