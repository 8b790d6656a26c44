/*
 * Parses a pushed order's JSON text once into a fastjson object and reads each field from its
 * top-level keys when asked; every getter but getRestTime returns the key's value as a string.
 */
package com.norvavel.xiamentaxi.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A pushed order, read from the top-level keys of the pushorder frame.
 */
public class PushOrderEntity {
    private JSONObject frame;

    /**
     * The getters dereference frame directly, so they rely on the text having parsed to an object.
     */
    public static PushOrderEntity jsonstrToPushOrderEntity(String jsonstr) {
        PushOrderEntity entity = new PushOrderEntity();
        entity.frame = JSONObject.parseObject(jsonstr);
        return entity;
    }

    public String getCid() {
        return frame.getString("cid");
    }

    public String getTypeName() {
        return frame.getString("typeName");
    }

    public String getStart() {
        return frame.getString("start");
    }

    public String getEnd() {
        return frame.getString("end");
    }

    public String getEndLat() {
        return frame.getString("endLat");
    }

    public String getStartTime() {
        return frame.getString("startTime");
    }

    public String getPeople() {
        return frame.getString("people");
    }

    // Seconds left to grab the order.
    public int getRestTime() {
        // getIntValue gives 0 when restTime is absent.
        return frame.getIntValue("restTime");
    }

    public String getSentence() {
        return frame.getString("sentence");
    }
}
