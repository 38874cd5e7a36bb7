package com.belberix.baby.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the CMS stand-in: the classroom cameras of the user's class, with their open times
 * (duration, the JSON text [{"time":"HH:MM:SS,HH:MM:SS"}]) and switch flag.
 */
class Devices {
    static void register(final Cms cms) {
        cms.endpoints.put("querydevices", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonObject d : devices(cms, req)) {
                    JsonObject o = d.deepCopy();
                    o.addProperty("pictureUrl", cms.url(d.get("pictureUrl")));
                    o.remove("classId");
                    o.remove("type");
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("querydevicesproperty", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonObject d : devices(cms, req)) {
                    JsonObject o = new JsonObject();
                    for (String f : new String[]{"deviceId", "switchFlag", "duration", "type"}) {
                        o.add(f, d.get(f));
                    }
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
    }

    private static List<JsonObject> devices(Cms cms, Cms.Req req) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject user = cms.user(req.get("telephone"));
        if (user != null) {
            for (JsonElement e : cms.list("devices")) {
                if (e.getAsJsonObject().get("classId").getAsString().equals(user.get("classId").getAsString())) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }
}
