package com.belberix.baby.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the CMS stand-in: the child's temperature records and captured moments, each for the
 * telephone's child within beginTime–endTime (all when both are empty).
 */
class Moments {
    static void register(final Cms cms) {
        cms.endpoints.put("querytemperature", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonObject t : within(cms, "temperatures", "time", req)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("picturePath", cms.url(t.get("picturePath")));
                    o.add("status", t.get("status"));
                    o.add("temperature", t.get("temperature"));
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("querycapturerecords", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonObject m : within(cms, "moments", "beginTime", req)) {
                    JsonObject o = m.deepCopy();
                    o.addProperty("recordContentUrl", cms.url(m.get("recordContentUrl")));
                    o.addProperty("recordPictureUrl", cms.url(m.get("recordPictureUrl")));
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
    }

    private static List<JsonObject> within(Cms cms, String list, String timeField, Cms.Req req) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : cms.list(list)) {
            JsonObject o = e.getAsJsonObject();
            String t = o.get(timeField).getAsString();
            if (o.get("telephone").getAsString().equals(req.get("telephone"))
                    && (req.get("beginTime").isEmpty() || t.compareTo(req.get("beginTime")) >= 0)
                    && (req.get("endTime").isEmpty() || t.compareTo(req.get("endTime")) <= 0)) {
                found.add(o);
            }
        }
        return found;
    }
}
