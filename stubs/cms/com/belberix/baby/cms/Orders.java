package com.belberix.baby.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Part of the CMS stand-in: goods and orders. formatorderserial opens an order whose orderString
 * names it (out_trade_no); an order stays unpaid unless a test's own call marks it paid
 * (markPaid), as the payment provider's notice would. Only paid orders count: the video service's
 * due time and the album orders that ifprintalbum answers.
 */
public class Orders {
    /** A test's own call: the order named by this orderString has been paid. */
    public static void markPaid(String orderString) {
        Cms cms = Cms.get();
        synchronized (cms) {
            JsonObject order = cms.find("orders", "orderString", orderString);
            order.addProperty("paid", true);
            order.addProperty("orderDate", Cms.now());
        }
    }

    static void register(final Cms cms) {
        cms.endpoints.put("querygoodslist", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                // the video services, and the album service of each catalog of the user's class
                JsonObject user = cms.user(req.get("telephone"));
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    JsonObject c = cms.find("catalogs", "albumCalogId", g.get("catalogId").getAsString());
                    if (g.get("goodsType").getAsString().equals("0") || (user != null && c != null
                            && c.get("classId").getAsString().equals(user.get("classId").getAsString()))) {
                        info.add(g);
                    }
                }
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("formatorderserial", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject user = cms.user(req.get("telephone"));
                if (user == null) {
                    return Cms.fail("0007", "用户不存在");
                }
                JsonObject order = new JsonObject();
                double money = 0;
                String names = "";
                for (String id : req.get("goodsId").split(",")) {
                    JsonObject g = cms.find("goods", "goodsId", id.trim());
                    if (g == null) {
                        return Cms.fail("0014", "商品不存在");
                    }
                    money += g.get("price").getAsDouble();
                    names += (names.isEmpty() ? "" : "+") + g.get("goodsName").getAsString();
                    if (g.get("goodsType").getAsString().equals("0")) {
                        order.addProperty("videoGoodsId", id.trim());
                    } else {
                        order.addProperty("catalogId", g.get("catalogId").getAsString());
                    }
                }
                String tradeNo = "T" + cms.nextId();
                order.addProperty("telephone", user.get("telephone").getAsString());
                order.addProperty("tradeNo", tradeNo);
                order.addProperty("money", String.format("%.2f", money));
                order.addProperty("goodsName", names);
                order.addProperty("type", order.has("videoGoodsId") ? (order.has("catalogId") ? "2" : "0") : "1");
                order.addProperty("paid", false);
                order.addProperty("orderString", "out_trade_no=" + tradeNo + "&total_amount=" + order.get("money").getAsString()
                        + "&subject=" + names + "&seller_id=" + cms.data.get("sellerId").getAsString());
                cms.list("orders").add(order);
                JsonObject info = new JsonObject();
                info.addProperty("orderString", order.get("orderString").getAsString());
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("queryorderstatus", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonObject order = cms.find("orders", "tradeNo", req.get("tradeNo"));
                if (order == null || !req.get("sellerId").equals(cms.data.get("sellerId").getAsString())) {
                    return Cms.fail("0015", "订单不存在");
                }
                JsonObject info = new JsonObject();
                info.addProperty("orderStatus", order.get("paid").getAsBoolean() ? "1" : "0");
                return Cms.ok(info);
            }
        });
        cms.endpoints.put("myorderchargerecord", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                JsonArray info = new JsonArray();
                for (JsonElement e : cms.list("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("telephone").getAsString().equals(req.get("telephone")) && o.get("paid").getAsBoolean()
                            && o.get("orderDate").getAsString().compareTo(req.get("beginTime")) >= 0
                            && o.get("orderDate").getAsString().compareTo(req.get("endTime")) <= 0) {
                        JsonObject r = new JsonObject();
                        for (String f : new String[]{"money", "orderDate", "type", "goodsName"}) {
                            r.add(f, o.get(f));
                        }
                        info.add(r);
                    }
                }
                return Cms.ok(info);
            }
        });
    }

    /** Whether the telephone's user has a paid album order for the catalog. */
    static boolean paidAlbum(Cms cms, String telephone, String catalogId) {
        for (JsonElement e : cms.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("telephone").getAsString().equals(telephone) && o.get("paid").getAsBoolean()
                    && o.has("catalogId") && o.get("catalogId").getAsString().equals(catalogId)) {
                return true;
            }
        }
        return false;
    }

    /** The end of the user's paid video service ("yyyy-MM-dd HH:mm:ss"), "" when there is none. */
    static String dueTime(Cms cms, JsonObject user) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar due = null;
        for (JsonElement e : cms.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("telephone").getAsString().equals(user.get("telephone").getAsString())
                    || !o.get("paid").getAsBoolean() || !o.has("videoGoodsId")) {
                continue;
            }
            try {
                Calendar end = Calendar.getInstance();
                end.setTime(f.parse(o.get("orderDate").getAsString()));
                if (due != null && due.after(end)) {
                    end = due;
                }
                end.add(Calendar.MONTH, cms.find("goods", "goodsId", o.get("videoGoodsId").getAsString()).get("months").getAsInt());
                due = end;
            } catch (ParseException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return due == null ? "" : f.format(due.getTime());
    }
}
