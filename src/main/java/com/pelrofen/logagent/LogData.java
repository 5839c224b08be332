package com.pelrofen.logagent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the disk cache: its id, time, and the base and log JSON of the event.
 */
public class LogData {

    long id;
    long time;
    JSONObject baseData;
    JSONObject logData;

    public LogData(long id, long time, String baseData, String logData) {
        this.id = id;
        this.time = time;
        this.baseData = parse(baseData);
        this.logData = parse(logData);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
