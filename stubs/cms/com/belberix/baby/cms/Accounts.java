package com.belberix.baby.cms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * Part of the CMS stand-in: the account endpoints. The telephone identifies the user; login sends
 * the password as AES hex under the shared login key of the seed data, which is decrypted here
 * and compared with the stored one.
 */
class Accounts {
    static void register(final Cms cms) {
        cms.endpoints.put("userlogin", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                String password = decrypt(req.get("userPassword"), cms.data.get("loginKey").getAsString());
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

    /** Whether the user has a paid order of a video service. */
    static boolean paidVideo(Cms cms, JsonObject user) {
        for (JsonElement e : cms.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("telephone").getAsString().equals(user.get("telephone").getAsString())
                    && o.get("paid").getAsBoolean() && o.has("videoGoodsId")) {
                return true;
            }
        }
        return false;
    }

    /** AES-128 (ECB, PKCS5 padding) of hex text under the key's bytes; null when it doesn't decrypt. */
    static String decrypt(String hex, String key) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
