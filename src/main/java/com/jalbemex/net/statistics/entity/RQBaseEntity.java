package com.jalbemex.net.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A usage statistics event: who sent it, its name, and the fields its kind adds.
 */
public class RQBaseEntity {

    private String appkey;
    private String userid;
    private String event;
    private String device_id;
    private String session_id;
    /**
     * Stamped when the event is made, not when it is sent.
     */
    private long time = System.currentTimeMillis();

    public RQBaseEntity(String appkey, String userid, String event, String device_id, String session_id) {
        this.appkey = appkey;
        this.userid = userid;
        this.event = event;
        this.device_id = device_id;
        this.session_id = session_id;
    }

    /**
     * Every field of the event, those of its kind included, by name.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // Walks up to Object so a subclass's fields and these are all sent; a subclass field
            // named like a base field is overwritten by the base value.
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Skips static fields such as serialVersionUID and synthetic ones such as an
                    // inner class's outer reference.
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        // JSONObject.put with a null value drops the key, so null fields are left
                        // out, not sent as null.
                        jo.put(f.getName(), f.get(this));
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
