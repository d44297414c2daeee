/*
 * Builds a json-simple JSONObject that already holds two entries, platform_type set to android and
 * appID from App.getAppID(). Callers add their own keys with put.
 */
package ru.dalnedor.otf.core.model;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.App;

public class PostParams extends JSONObject {
    public PostParams() {
        put("platform_type","android");
        put("appID", App.getAppID());
    }
}
