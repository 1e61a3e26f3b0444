/*
 * Callback pair receiving either a JSONArray or a JSONObject.
 */
package com.bribefen.mmfootballtv.myapplication;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnEachArray<T> {
    void getArray(JSONArray object);

    void getObject(JSONObject object);

}
