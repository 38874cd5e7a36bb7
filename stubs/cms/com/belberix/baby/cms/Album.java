package com.belberix.baby.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Part of the CMS stand-in: the album endpoints. Pictures belong to the child of a telephone and
 * to an album catalog; "print" "1" puts a picture in the print library. The pages of a print
 * album are its albumPhotos, placed by serialNumber.
 */
class Album {
    static void register(final Cms cms) {
        cms.endpoints.put("albumcataloglist", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null) {
                    return Cms.fail("0007", "用户不存在");
                }
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("catalogs")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("classId").getAsString().equals(user.get("classId").getAsString())) {
                        JsonObject o = c.deepCopy();
                        o.addProperty("pictureUrl", cms.url(c.get("pictureUrl")));
                        info.add(o);
                    }
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("getenumbaseinfo", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (String name : new String[]{"scenes", "expressions", "lessons"}) {
                    JsonObject o = new JsonObject();
                    int i = 1;
                    for (JsonElement e : cms.list(name)) {
                        o.add(String.valueOf(i++), e);
                    }
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("previewpicture", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                int limit = Integer.parseInt(req.get("limit"));
                int first = (Integer.parseInt(req.get("currentPage")) - 1) * limit;
                JsonArray info = new JsonArray();
                int n = 0;
                for (JsonElement e : cms.list("pictures")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!matches(p, req)) {
                        continue;
                    }
                    if (n >= first && n < first + limit) {
                        JsonObject o = p.deepCopy();
                        for (String f : new String[]{"smallImgUrl", "mediumImgUrl", "largeImgUrl"}) {
                            o.addProperty(f, cms.url(p.get("file")));
                        }
                        o.remove("file");
                        info.add(o);
                    }
                    n++;
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("captureuploadimage", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null || cms.find("catalogs", "albumCalogId", req.get("albumCatalogId")) == null) {
                    return Cms.fail("0008", "相册不存在");
                }
                // the newest pictures come first
                JsonArray pictures = new JsonArray();
                for (Map.Entry<String, byte[]> part : req.parts.entrySet()) {
                    if (part.getKey().startsWith("largePicture")) {
                        String file = "upload-" + cms.nextId() + ".jpg";
                        cms.files.put(file, part.getValue());
                        pictures.add(picture(cms, user, req.get("albumCatalogId"), file));
                    }
                }
                if (pictures.size() == 0) {
                    return Cms.fail("0009", "没有图片");
                }
                pictures.addAll(cms.list("pictures"));
                cms.data.add("pictures", pictures);
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("judgeifupdate", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                int total = 0;
                for (JsonElement e : cms.list("pictures")) {
                    if (e.getAsJsonObject().get("telephone").getAsString().equals(req.get("telephone"))) {
                        total++;
                    }
                }
                String known = req.get("pictureNumbers");
                int before = known.isEmpty() ? 0 : Integer.parseInt(known);
                JsonObject info = new JsonObject();
                info.addProperty("ifNewPicture", total > before ? "1" : "0");
                info.addProperty("newImgNumbers", String.valueOf(Math.max(0, total - before)));
                info.addProperty("totalImgNumber", String.valueOf(total));
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("querychildalbumphoto", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("albumPhotos")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("telephone").getAsString().equals(req.get("telephone"))
                            && p.get("albumId").getAsString().equals(req.get("albumId"))) {
                        JsonObject o = p.deepCopy();
                        o.addProperty("photoUrl", cms.url(p.get("photoUrl")));
                        o.addProperty("smallPhotoUrl", cms.url(p.get("smallPhotoUrl")));
                        info.add(o);
                    }
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("getphototemplet", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("templets")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("templetUrl", cms.url(o.get("templetUrl")));
                    info.add(o);
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("singeluploadalbum", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                byte[] picture = req.parts.get("albumPicture");
                if (cms.user(req.get("telephone")) == null || picture == null) {
                    return Cms.fail("0009", "没有图片");
                }
                String file = "page-" + cms.nextId() + ".jpg";
                cms.files.put(file, picture);
                removePage(cms, req.get("telephone"), req.get("albumId"), req.get("serialNumber"));
                JsonObject page = new JsonObject();
                for (String f : new String[]{"telephone", "albumId", "childId", "photoName", "serialNumber",
                        "photoWith", "photoHeight", "electronicId"}) {
                    page.addProperty(f, req.get(f));
                }
                page.addProperty("photoUrl", file);
                page.addProperty("smallPhotoUrl", file);
                cms.list("albumPhotos").add(page);
                // the picture that went onto the page is now in the print library
                JsonObject used = cms.find("pictures", "pictureId", req.get("electronicId"));
                if (used != null) {
                    used.addProperty("print", "1");
                }
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("ifprintalbum", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                return Orders.paidAlbum(cms, req.get("telephone"), req.get("catalogId"))
                        ? Cms.ok(new JsonArray()) : Cms.fail("0010", "相册服务未订购");
            }
        });
        cms.endpoints.put("updatealbumposition", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray moved = req.json.getAsJsonArray("multipartproperty");
                for (JsonElement e : moved) {
                    JsonObject m = e.getAsJsonObject();
                    for (JsonElement p : cms.list("albumPhotos")) {
                        JsonObject page = p.getAsJsonObject();
                        if (page.get("telephone").getAsString().equals(req.get("telephone"))
                                && page.get("albumId").getAsString().equals(req.get("albumId"))
                                && cms.url(page.get("smallPhotoUrl")).equals(m.get("smallPhotoUrl").getAsString())) {
                            page.addProperty("newSerialNumber", m.get("serialNumber").getAsString());
                        }
                    }
                }
                for (JsonElement p : cms.list("albumPhotos")) {
                    JsonObject page = p.getAsJsonObject();
                    if (page.has("newSerialNumber")) {
                        page.add("serialNumber", page.remove("newSerialNumber"));
                    }
                }
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("deletealbumphoto", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                return removePage(cms, req.get("telephone"), req.get("albumId"), req.get("serialNumber"))
                        ? Cms.ok(new JsonArray()) : Cms.fail("0011", "该页没有照片");
            }
        });
        cms.endpoints.put("dealpicture", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                String act = req.get("actType");
                if (!act.equals("2") && !act.equals("3")) {
                    return Cms.fail("0012", "未知操作");
                }
                int done = 0;
                for (String id : req.get("pictureId").split(",")) {
                    JsonObject p = cms.find("pictures", "pictureId", id.trim());
                    if (p == null || !p.get("telephone").getAsString().equals(req.get("telephone"))) {
                        continue;
                    }
                    if (act.equals("3")) {
                        cms.list("pictures").remove(p);
                    } else {
                        p.addProperty("print", "0");
                    }
                    done++;
                }
                // the screens put the action before the message: "删除" + "成功"
                return done == 0 ? Cms.fail("0013", "图片不存在") : Cms.ok(new JsonArray());
            }
        });
    }

    private static boolean matches(JsonObject p, Cms.Req req) {
        if (!p.get("telephone").getAsString().equals(req.get("telephone"))
                || !p.get("print").getAsString().equals(req.get("print").isEmpty() ? "0" : req.get("print"))) {
            return false;
        }
        for (String f : new String[]{"albumCatalogId", "locate", "express", "lesson"}) {
            if (!req.get(f).isEmpty() && !p.get(f).getAsString().equals(req.get(f))) {
                return false;
            }
        }
        String t = p.get("createTime").getAsString();
        return (req.get("beginTime").isEmpty() || t.compareTo(time(req.get("beginTime"), "00:00:00")) >= 0)
                && (req.get("endTime").isEmpty() || t.compareTo(time(req.get("endTime"), "23:59:59")) <= 0);
    }

    /** A bound as the print library sends it ("2026-9-01", month not padded; a day alone covers the day). */
    private static String time(String bound, String clock) {
        String[] p = bound.trim().split(" ", 2);
        String[] d = p[0].split("-");
        return String.format("%s-%02d-%02d %s", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]), p.length > 1 ? p[1] : clock);
    }

    static JsonObject picture(Cms cms, JsonObject user, String catalogId, String file) {
        JsonObject p = new JsonObject();
        p.addProperty("pictureId", String.valueOf(cms.nextId()));
        p.addProperty("telephone", user.get("telephone").getAsString());
        p.addProperty("albumCatalogId", catalogId);
        p.addProperty("childName", user.get("childName").getAsString());
        p.addProperty("locate", "");
        p.addProperty("express", "");
        p.addProperty("lesson", "");
        p.addProperty("print", "0");
        p.addProperty("changePrint", "0");
        p.addProperty("createTime", Cms.now());
        p.addProperty("file", file);
        return p;
    }

    private static boolean removePage(Cms cms, String telephone, String albumId, String serialNumber) {
        for (Iterator<JsonElement> it = cms.list("albumPhotos").iterator(); it.hasNext(); ) {
            JsonObject page = it.next().getAsJsonObject();
            if (page.get("telephone").getAsString().equals(telephone) && page.get("albumId").getAsString().equals(albumId)
                    && page.get("serialNumber").getAsString().equals(serialNumber)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
