/*
 * fromJson reads a business class from JSON, and toString writes the same shape back; both use
 * org.json.
 */
package com.jalbemex.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business class of a building: the category ids it groups, its name and icon, and its type
 * (0 public facilities, any other value a hot category). toString gives the JSON fromJson reads.
 */
public class BuinessClass {

    private String[] ids = new String[0];
    private String name;
    private String image;
    private int type;

    /**
     * A parse failure is only logged. Fields read before the failing key keep their values and
     * later ones keep their defaults, so a missing "ids" array leaves ids empty, name and image
     * null, and type 0.
     */
    public static BuinessClass fromJson(String json) {
        BuinessClass bc = new BuinessClass();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("ids");
            bc.ids = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                bc.ids[i] = ja.getString(i);
            }
            // optString with a null fallback keeps an absent name or image as null rather than an
            // empty string.
            bc.name = jo.optString("name", null);
            bc.image = jo.optString("image", null);
            bc.type = jo.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bc;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        try {
            JSONArray ja = new JSONArray();
            for (String id : ids) {
                ja.put(id);
            }
            // org.json drops a key whose value is null, so a null name or image is left out here
            // and fromJson reads it back as null.
            return new JSONObject().put("ids", ja).put("name", name).put("image", image).put("type", type).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
