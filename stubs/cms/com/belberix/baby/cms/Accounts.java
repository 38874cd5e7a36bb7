package com.belberix.baby.cms;

import com.belberix.baby.ui.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okio.ByteString;

/**
 * Part of the CMS stand-in: the account endpoints. The telephone identifies the user; login sends
 * the password as AES hex under the app's login key, which is decrypted here
 * and compared with the stored one.
 */
class Accounts {
    static void register(final Cms cms) {
        cms.endpoints.put("userverificate", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                if (req.get("telephone").isEmpty()) {
                    return Cms.fail("0003", "手机号不能为空");
                }
                cms.sendSms(req.get("telephone"));
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("schoollist", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                return Cms.ok(cms.list("schools"));
            }
        });
        cms.endpoints.put("classlist", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("classes")) {
                    if (e.getAsJsonObject().get("parentId").getAsString().equals(req.get("schoolId"))) {
                        info.add(e);
                    }
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("appregister", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                String phone = req.get("telephone");
                if (cms.user(phone) != null) {
                    return Cms.fail("0001", "该手机号已经注册");
                }
                if (!cms.smsMatches(phone, req.get("verification"))) {
                    return Cms.fail("0004", "验证码错误");
                }
                if (cms.find("classes", "classId", req.get("classId")) == null) {
                    return Cms.fail("0005", "请选择学校和班级");
                }
                JsonObject user = new JsonObject();
                user.addProperty("telephone", phone);
                user.addProperty("password", req.get("userPassword"));
                user.addProperty("name", req.get("name"));
                user.addProperty("childName", req.get("childName"));
                user.addProperty("schoolId", req.get("schoolId"));
                user.addProperty("classId", req.get("classId"));
                user.addProperty("userType", "1");
                user.addProperty("viewPlatform", "1");
                user.addProperty("childPicture", "");
                cms.list("users").add(user);
                cms.smsCodes.remove(phone);
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("userpassword", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                String password = decrypt(req.get("userPassword"));
                if (user == null || !cms.smsMatches(req.get("telephone"), req.get("verification"))) {
                    return Cms.fail("0004", "验证码错误");
                }
                if (password == null || password.isEmpty()) {
                    return Cms.fail("0006", "密码无效");
                }
                user.addProperty("password", password);
                cms.smsCodes.remove(req.get("telephone"));
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("uploadpicture", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null) {
                    return Cms.fail("0007", "用户不存在");
                }
                byte[] image = Base64.getDecoder().decode(req.get("image_base64"));
                String name = "face-" + user.get("telephone").getAsString() + "-" + cms.nextId() + "." + req.get("file_suffix_name");
                cms.files.put(name, image);
                user.addProperty("childPicture", name);
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("updateuserinfo", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null) {
                    return Cms.fail("0007", "用户不存在");
                }
                if (cms.find("classes", "classId", req.get("classId")) == null) {
                    return Cms.fail("0005", "请选择学校和班级");
                }
                for (String f : new String[]{"name", "childName", "schoolId", "classId"}) {
                    user.addProperty(f, req.get(f));
                }
                return Cms.ok(new JsonArray());
            }
        });
        cms.endpoints.put("queryregisterinfo", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null) {
                    return Cms.fail("0007", "用户不存在");
                }
                JsonObject info = new JsonObject();
                info.addProperty("nickName", user.get("name").getAsString());
                info.addProperty("childName", user.get("childName").getAsString());
                info.addProperty("avatarUrl", cms.url(user.get("childPicture")));
                info.addProperty("dueTime", Orders.dueTime(cms, user));
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("userlogin", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                String password = decrypt(req.get("userPassword"));
                if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
                    return Cms.fail("0002", "账号或密码错误");
                }
                JsonObject info = new JsonObject();
                info.addProperty("userType", user.get("userType").getAsString());
                info.addProperty("viewMonitor", paidVideo(cms, user) ? "1" : "0");
                info.addProperty("viewPlatform", user.get("viewPlatform").getAsString());
                return Cms.ok(info);
            }
        });
    }

    /** Whether the user has a paid video service that has not run out ("" for none sorts first). */
    static boolean paidVideo(Cms cms, JsonObject user) {
        return Orders.dueTime(cms, user).compareTo(Cms.now()) > 0;
    }

    /** AES-128 (ECB, PKCS5 padding) of hex text under the login key's bytes; null when it doesn't decrypt. */
    static String decrypt(String hex) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LoginActivity.APPL_LOGIN_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(ByteString.decodeHex(hex).toByteArray()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
