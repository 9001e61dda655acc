/*
 * Builds a tree of Ville nodes from JSON, each holding an id, a content string and a list of child
 * destinations parsed by the same constructor. Parsing starts at a top-level object and descends
 * through each nested destinations array.
 */
package com.welberix.bnixfree.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Ville {
    public String id;

    public String  content;

    @Override
    public String toString() {
        return "Ville{" +
                "id='" + id + '\'' +
                ", foreign_id='" + null + '\'' +
                ", model='" + null + '\'' +
                ", locale='" + null + '\'' +
                ", field='" + null + '\'' +
                ", content='" + content + '\'' +
                ", source='" + null + '\'' +
                ", route_id='" + null + '\'' +
                ", from_location_id='" + null + '\'' +
                ", to_location_id='" + null + '\'' +
                ", status='" + null + '\'' +
                '}';
    }

    public ArrayList<Ville> destinations;

    /**
     * Throws JSONException if id or content is missing or a destinations entry is not an object; a
     * missing or JSON-null destinations key leaves an empty list, so {"id":"1","content":"A"}
     * yields no children.
     */
    public Ville(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.content = jsonObject.getString("content");
        this.destinations = new ArrayList<>();
        // Nested destinations are parsed recursively into Ville objects
        if(!jsonObject.isNull("destinations")) {
            JSONArray destArray = jsonObject.getJSONArray("destinations");
            for (int i = 0; i < destArray.length(); i++) {
                JSONObject des = destArray.getJSONObject(i);

                Ville ville = new Ville(des);
                this.destinations.add(ville);
            }
        }

    }

    /**
     * Leaves destinations null, unlike the JSON constructor, which always creates a list.
     */
    public Ville() {}




}
