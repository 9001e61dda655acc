/*
 * Public-field record of eight strings: id, status, route_id, price, from and to location ids,
 * bus_id and ticket_id. ParamsUTB carries route_id, price, bus_id and ticket_id under the same
 * names.
 */
package com.welberix.bnixfree.models;

public final class Ligne {

    public String id;
    public String status;
    public String route_id;
    public String price;
    public String from_location_id;
    public String to_location_id;
    public String bus_id;
    public String ticket_id;


    public Ligne() {
    }

    /**
     * Prints all eight fields, with null ones shown as 'null'.
     */
    @Override
    public String toString() {
        return "Ligne{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", route_id='" + route_id + '\'' +
                ", price='" + price + '\'' +
                ", from_location_id='" + from_location_id + '\'' +
                ", to_location_id='" + to_location_id + '\'' +
                ", bus_id='" + bus_id + '\'' +
                ", ticket_id='" + ticket_id + '\'' +
                '}';
    }
}
