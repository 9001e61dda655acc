/*
 * Reads one charge option from JSON. id, operation, active and version are read as ints, and
 * souscriptionCase is kept as a nested JSONObject without being parsed further. Every key is
 * required: getInt, getString or getJSONObject throws JSONException if a key is missing or cannot
 * be read as that type. toString prints every field, including the nested object.
 */
package com.welberix.bnixfree.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargePossibility {
    public int id;
    public String label;
    public int operation;
    public int active;
    public int version;
    public JSONObject souscriptionCase;

    public ChargePossibility(JSONObject currentCharge) throws JSONException {
        this.id=currentCharge.getInt("id");
        this.label=currentCharge.getString("label");
        this.operation=currentCharge.getInt("operation");
        this.active=currentCharge.getInt("active");
        this.version=currentCharge.getInt("version");
        this.souscriptionCase=currentCharge.getJSONObject("souscriptionCase");
    }


    @Override
    public String toString() {
        return "ChargePossibility{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", operation=" + operation +
                ", active=" + active +
                ", version=" + version +
                ", souscriptionCase=" + souscriptionCase +
                '}';
    }
}
