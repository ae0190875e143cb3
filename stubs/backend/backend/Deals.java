// Stands in for the rental backend's deals part: viewings (HouseSee), orders, the wallet, pay accounts, recharges and records.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static backend.Backend.dbl;
import static backend.Backend.num;
import static backend.Backend.str;

/**
 * 看房预约（sees）、交易订单（orders）、钱包：余额与支付密码在 users 表，提现账号（payAccounts）、
 * 充值单（recharges，只建单不到账）、流水（records）。房源信息读 Listings 的 houses 表。
 * 预约 ProcessState：1 未看房，2 已看房，4 已取消；Result：0 未反馈，1 满意（已生成订单），2 不满意（已忽略）。
 * 订单 OrderState：1 待上传协议，2 协议已上传待付款，3 已付款，4 双方已评价，5 已取消。
 * 流水 PayType：1 充值，2 提现，3 订单支付。
 */
public class Deals {
    /** Same as MyConfig.WX_APP_ID. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
    static final String WX_PAY_KEY = "YOUR_WX_PAY_KEY";

    private final Backend b;

    public Deals(final Backend b) {
        this.b = b;
        b.seed("seed-deals.json");

        // ---------- 看房预约 ----------
        b.route("api/HouseSee/Add", req -> {
            JsonObject user = req.user();
            JsonObject body = req.body();
            int uid = num(user, "Id");
            JsonObject house = b.find("houses", "Id", num(body, "HouseId"));
            if (house == null || num(house, "AuditStatus") != 2 || house.has("DataState") && num(house, "DataState") == 0
                    || house.has("ConfirmStatus") && num(house, "ConfirmStatus") != 2) {
                throw new Backend.Fail("该房源暂不可预约");
            }
            if (num(house, "UserId") == uid || num(house, "AgentId") == uid) {
                throw new Backend.Fail("不能预约自己的房源");
            }
            String seeTime = seeTime(str(body, "SeeTime"));
            for (JsonObject s : rows("sees")) {
                if (num(s, "UserId") == uid && num(s, "HouseId") == num(house, "Id") && num(s, "ProcessState") == 1) {
                    throw new Backend.Fail("您已预约过该房源，请勿重复预约");
                }
            }
            JsonObject see = new JsonObject();
            see.addProperty("Id", b.nextId("sees"));
            see.addProperty("HouseId", num(house, "Id"));
            see.addProperty("UserId", uid);
            see.addProperty("HostId", num(house, "UserId"));
            see.addProperty("AgentId", num(house, "AgentId") > 0 ? num(house, "AgentId") : num(body, "AgentId"));
            see.addProperty("SeeTime", seeTime);
            see.addProperty("CreateTime", Backend.now());
            see.addProperty("ProcessState", 1);
            see.addProperty("Result", 0);
            b.table("sees").add(see);
            int to = num(see, "AgentId") > 0 ? num(see, "AgentId") : num(see, "HostId");
            Accounts.notify(b, to, "看房预约", name(user) + " 预约于 " + seeTime + " 看房：" + title(house));
            return num(see, "Id");
        });
        b.route("api/HouseSee/GetMySeeList", req -> seeList(req, false));
        b.route("api/HouseSee/GetCallMeList", req -> seeList(req, true));
        b.route("api/HouseSee/", req -> {
            int uid = num(req.user(), "Id");
            JsonObject s = see(id(req.tail));
            if (num(s, "UserId") != uid && num(s, "HostId") != uid && num(s, "AgentId") != uid) {
                throw new Backend.Fail("无权查看该预约");
            }
            return seeView(s);
        });
        b.route("api/HouseSee/Cancel", req -> {
            JsonObject s = mySee(req, req.qi("id", 0));
            if (num(s, "ProcessState") != 1) {
                throw new Backend.Fail("该预约不能取消");
            }
            s.addProperty("ProcessState", 4);
            s.addProperty("ProcessTime", Backend.now());
            return true;
        });
        b.route("api/HouseSee/Ignore", req -> {
            JsonObject s = mySee(req, req.qi("id", 0));
            if (num(s, "ProcessState") != 2 || num(s, "Result") != 0) {
                throw new Backend.Fail("该预约已处理");
            }
            s.addProperty("Result", 2);
            return true;
        });
        b.route("api/HouseSee/Sign", req -> {
            int uid = num(req.user(), "Id");
            JsonObject body = req.body();
            JsonObject s = see(num(body, "SeeId"));
            int type = num(body, "SignType");
            if (type == 1 ? num(s, "UserId") != uid : num(s, "HostId") != uid && num(s, "AgentId") != uid) {
                throw new Backend.Fail("无权签到");
            }
            if (num(s, "ProcessState") == 4) {
                throw new Backend.Fail("该预约已取消");
            }
            JsonObject house = house(num(s, "HouseId"));
            if (dbl(house, "Latitude") != 0 && distance(dbl(house, "Latitude"), dbl(house, "Longitude"),
                    dbl(body, "Latitude"), dbl(body, "Longitude")) >= 2000) {
                throw new Backend.Fail("不在房源签到范围内无法签到");
            }
            s.addProperty(type == 1 ? "UserSignTime" : "AgentSignTime", Backend.now());
            if (num(s, "ProcessState") == 1) {
                s.addProperty("ProcessState", 2);
                s.addProperty("ProcessTime", Backend.now());
            }
            return true;
        });
        b.route("api/HouseSee/ChangeSeeTime", req -> {
            int uid = num(req.user(), "Id");
            JsonObject s = see(req.qi("id", 0));
            if (num(s, "HostId") != uid && num(s, "AgentId") != uid) {
                throw new Backend.Fail("无权修改该预约");
            }
            if (num(s, "ProcessState") != 1) {
                throw new Backend.Fail("该预约不能修改看房时间");
            }
            s.addProperty("SeeTime", seeTime(req.q("seeTime", null)));
            Accounts.notify(b, num(s, "UserId"), "看房时间修改",
                    title(house(num(s, "HouseId"))) + " 的看房时间改为 " + str(s, "SeeTime"));
            return true;
        });
        b.route("api/HouseSee/Delete", req -> {
            int uid = num(req.user(), "Id");
            for (JsonElement e : req.json().getAsJsonArray()) {
                JsonObject s = see(num(e.getAsJsonObject(), "Id"));
                boolean user = num(s, "UserId") == uid;
                if (!user && num(s, "HostId") != uid && num(s, "AgentId") != uid) {
                    throw new Backend.Fail("无权删除该预约");
                }
                if (num(s, "ProcessState") == 1) {
                    throw new Backend.Fail("未完成的预约不能删除");
                }
                s.addProperty(user ? "UserDeleted" : "HostDeleted", true);
            }
            return true;
        });
        // 房源托管确认：经纪人优化完成（ConfirmStatus 0 -> 1），房东确认上架（1 -> 2）
        b.route("api/HouseResources/AgentConfirm", req -> {
            JsonObject house = b.find("houses", "Id", req.qi("houseId", 0));
            if (house == null || num(house, "AgentId") != num(req.user(), "Id")) {
                throw new Backend.Fail("您不是该房源的经纪人");
            }
            if (num(house, "ConfirmStatus") != 0) {
                throw new Backend.Fail("该房源已确认");
            }
            house.addProperty("ConfirmStatus", 1);
            Accounts.notify(b, num(house, "UserId"), "房源确认", "经纪人已完成房源 " + title(house) + " 的优化，请确认上架");
            return true;
        });
        b.route("api/HouseResources/HostConfirm", req -> {
            JsonObject house = b.find("houses", "Id", req.qi("houseId", 0));
            if (house == null || num(house, "UserId") != num(req.user(), "Id")) {
                throw new Backend.Fail("您不是该房源的房东");
            }
            if (num(house, "ConfirmStatus") != 1) {
                throw new Backend.Fail(num(house, "ConfirmStatus") == 0 ? "经纪人正在优化房源，暂时无法上架" : "该房源已上架");
            }
            house.addProperty("ConfirmStatus", 2);
            return true;
        });

        // ---------- 订单 ----------
        b.route("api/Order/Create", req -> {
            JsonObject user = req.user();
            JsonObject s = mySee(req, num(req.body(), "SeeId"));
            if (num(s, "ProcessState") != 2 || num(s, "Result") != 0) {
                throw new Backend.Fail("该预约不能生成订单");
            }
            JsonObject house = b.find("houses", "Id", num(s, "HouseId"));
            if (house == null) {
                throw new Backend.Fail("房源不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("Id", b.nextId("orders"));
            o.addProperty("SeeId", num(s, "Id"));
            o.addProperty("HouseId", num(s, "HouseId"));
            o.addProperty("UserId", num(s, "UserId"));
            o.addProperty("HostId", num(s, "HostId"));
            o.addProperty("AgentId", num(s, "AgentId"));
            o.addProperty("Price", plain(dbl(house, "Price")));
            o.addProperty("Commission", plain(dbl(house, "Commission")));
            o.addProperty("TradeType", num(house, "Intention"));
            o.addProperty("OrderState", 1);
            o.add("ContractImages", new JsonArray());
            o.addProperty("CreateTime", Backend.now());
            b.table("orders").add(o);
            s.addProperty("Result", 1);
            s.addProperty("OrderPrice", dbl(house, "Price"));
            Accounts.notify(b, num(s, "AgentId") > 0 ? num(s, "AgentId") : num(s, "HostId"), "交易订单",
                    name(user) + " 对 " + title(house) + " 满意，已生成订单 " + num(o, "Id"));
            return num(o, "Id");
        });
        b.route("api/Order/GetList", req -> {
            int uid = num(req.user(), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject o : newest("orders")) {
                if (num(o, "UserId") == uid || num(o, "HostId") == uid || num(o, "AgentId") == uid) {
                    list.add(orderView(o));
                }
            }
            return Backend.page(list, req.qi("PageIndex", 1), req.qi("PageSize", 10));
        });
        b.route("api/Order/", req -> orderView(order(req, id(req.tail), false)));
        b.route("api/Order/ModifyPrice", req -> {
            JsonObject o = order(req, req.qi("orderid", 0), true);
            unpaid(o);
            o.addProperty("Price", plain(money(req.q("price", null))));
            return true;
        });
        b.route("api/Order/GetContractImg", req -> {
            JsonArray images = new JsonArray();
            for (JsonElement e : order(req, req.qi("orderid", 0), false).getAsJsonArray("ContractImages")) {
                JsonObject image = new JsonObject();
                image.addProperty("FileName", e.getAsString());
                images.add(image);
            }
            return images;
        });
        b.route("api/Order/UploadContractImg", req -> {
            JsonObject body = req.body();
            JsonObject o = order(req, num(body, "OrderId"), true);
            unpaid(o);
            JsonArray images = new JsonArray();
            if (body.has("Images")) {
                for (JsonElement e : body.getAsJsonArray("Images")) {
                    String name = str(e.getAsJsonObject(), "FileName");
                    if (name != null && !name.isEmpty()) {
                        images.add(name);
                    }
                }
            }
            if (images.size() == 0) {
                throw new Backend.Fail("请上传协议图片");
            }
            o.add("ContractImages", images);
            o.addProperty("OrderState", 2);
            Accounts.notify(b, num(o, "HostId"), "租赁协议", "订单 " + num(o, "Id") + " 的协议已上传，请支付佣金");
            return true;
        });
        b.route("api/Order/WalletPay", req -> {
            JsonObject user = req.user();
            JsonObject o = order(req, req.qi("orderId", 0), false);
            if (num(o, "HostId") != num(user, "Id")) {
                throw new Backend.Fail("只有房东可以支付该订单");
            }
            unpaid(o);
            if (o.getAsJsonArray("ContractImages").size() == 0) {
                throw new Backend.Fail("经纪人还未上传协议");
            }
            checkPayPassword(user, req.q("pwd", ""));
            double pay = payments(o);
            pay(user, pay);
            o.addProperty("OrderState", 3);
            o.addProperty("Payments", pay);
            o.addProperty("PayTime", Backend.now());
            record(user, "订单支付 " + title(house(num(o, "HouseId"))), -pay, 3);
            return true;
        });
        b.route("api/Order/Mark", req -> {
            JsonObject body = req.body();
            JsonObject o = order(req, num(body, "OrderId"), false);
            boolean host = num(body, "MarkerType") == 2;
            if (num(o, host ? "HostId" : "UserId") != num(req.user(), "Id")) {
                throw new Backend.Fail("无权评价该订单");
            }
            if (num(o, "OrderState") != 3 && num(o, "OrderState") != 4) {
                throw new Backend.Fail("订单未支付，暂不能评价");
            }
            if (o.has(host ? "HostMarks" : "UserMarks")) {
                throw new Backend.Fail("您已评价过");
            }
            JsonArray marks = new JsonArray();
            for (String m : new String[]{"Mark1", "Mark2", "Mark3"}) {
                if (dbl(body, m) < 0 || dbl(body, m) > 5) {
                    throw new Backend.Fail("评分不正确");
                }
                marks.add(dbl(body, m));
            }
            o.add(host ? "HostMarks" : "UserMarks", marks);
            if (o.has("HostMarks") && o.has("UserMarks")) {
                o.addProperty("OrderState", 4);
            }
            return true;
        });

        // ---------- 钱包 ----------
        b.route("api/User/GetPayInfo", req -> {
            JsonObject user = req.user();
            JsonObject account = null;
            for (JsonObject a : newest("payAccounts")) {
                if (account == null && num(a, "UserId") == num(user, "Id")) {
                    account = a;
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("Balance", dbl(user, "Balance"));
            info.addProperty("HasPayPassword", hasPayPassword(user));
            info.addProperty("UserName", account == null ? null : str(account, "UserName"));
            info.addProperty("Account", account == null ? null : str(account, "PayAccount"));
            return info;
        });
        boolRoute("api/User/CheckPayPassword", req -> {
            checkPayPassword(req.user(), req.q("pwd", ""));
            return true;
        });
        boolRoute("api/User/ChangePayPassword", req -> {
            JsonObject user = req.user();
            JsonObject body = req.body();
            checkPayPassword(user, str(body, "OldPassword"));
            setPayPassword(user, str(body, "NewPassword"), str(body, "ConfirmPassword"));
            return true;
        });
        boolRoute("api/User/FindPayPassword", req -> {
            JsonObject user = req.user();
            JsonObject body = req.body();
            String phone = str(body, "Mobile");
            if (phone == null || !phone.equals(str(user, "Phone"))) {
                throw new Backend.Fail("手机号与当前账号不符");
            }
            Accounts.checkCode(b, phone, 4, str(body, "Code"));
            setPayPassword(user, str(body, "Password"), str(body, "Password"));
            return true;
        });
        b.route("api/UserPayAccount/Add", req -> {
            int uid = num(req.user(), "Id");
            JsonObject body = req.body();
            String name = str(body, "UserName");
            String account = str(body, "PayAccount");
            if (name == null || name.trim().isEmpty() || account == null || account.trim().isEmpty()) {
                throw new Backend.Fail("请填写姓名和账号");
            }
            for (JsonObject a : rows("payAccounts")) {
                if (num(a, "UserId") == uid && account.trim().equals(str(a, "PayAccount"))) {
                    throw new Backend.Fail("该账号已绑定");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("Id", b.nextId("payAccounts"));
            a.addProperty("UserId", uid);
            a.addProperty("UserName", name.trim());
            a.addProperty("PayAccount", account.trim());
            a.addProperty("Type", body.has("Type") ? num(body, "Type") : 1);
            a.addProperty("CreateTime", Backend.now());
            b.table("payAccounts").add(a);
            return num(a, "Id");
        });
        b.route("api/UserPayAccount/GetList", req -> {
            int uid = num(req.user(), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject a : newest("payAccounts")) {
                if (num(a, "UserId") == uid) {
                    list.add(a);
                }
            }
            return list;
        });
        boolRoute("api/UserPayAccount/Unbundling", req -> {
            JsonObject a = b.find("payAccounts", "Id", req.qi("id", 0));
            if (a == null || num(a, "UserId") != num(req.user(), "Id")) {
                throw new Backend.Fail("账号不存在");
            }
            b.table("payAccounts").remove(a);
            return true;
        });
        b.route("api/Cashing/Apply", req -> {
            JsonObject user = req.user();
            JsonObject body = req.body();
            String account = str(body, "Account");
            if (account == null || account.isEmpty() || "null".equals(account)) {
                throw new Backend.Fail("请选择提现账号");
            }
            checkPayPassword(user, str(body, "PayPassword"));
            double amount = money(str(body, "Amount"));
            pay(user, amount);
            JsonObject r = record(user, "提现到 " + account, -amount, 2);
            r.addProperty("Account", account);
            r.addProperty("AccountName", str(body, "UserName"));
            return true;
        });
        b.route("api/Recharge/Add", req -> {
            JsonObject user = req.user();
            double amount = money(str(req.body(), "Amount"));
            JsonObject r = new JsonObject();
            r.addProperty("Id", b.nextId("recharges"));
            r.addProperty("UserId", num(user, "Id"));
            r.addProperty("Amount", amount);
            r.addProperty("State", 0);
            // The prepay id is made here from a random UUID and the recharge is only stored with
            // State 0, whereas a real WeChat Pay prepay_id is issued by WeChat's unified-order
            // API, so the payment request built below cannot complete a real payment.
            r.addProperty("PrepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            r.addProperty("CreateTime", Backend.now());
            b.table("recharges").add(r);
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", WX_APP_ID);
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("partnerid", WX_PARTNER_ID);
            pay.addProperty("prepay_id", str(r, "PrepayId"));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("sign", Backend.md5("appid=" + WX_APP_ID + "&noncestr=" + str(pay, "noncestr")
                    + "&partnerid=" + WX_PARTNER_ID + "&prepayid=" + str(pay, "prepay_id")
                    + "&timestamp=" + str(pay, "timestamp") + "&key=" + WX_PAY_KEY).toUpperCase());
            return pay;
        });
        b.route("api/Trade/GetRecords", req -> {
            int uid = num(req.user(), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject r : newest("records")) {
                if (num(r, "UserId") == uid) {
                    list.add(r);
                }
            }
            return Backend.page(list, req.qi("PageIndex", 1), req.qi("PageSize", 10));
        });
    }

    /** Routes whose callers read Data as a boolean even when Success is false: a failure answers Data false. */
    private void boolRoute(String path, final Backend.Route route) {
        b.route(path, req -> {
            try {
                return route.handle(req);
            } catch (Backend.Fail f) {
                JsonObject reply = new JsonObject();
                reply.addProperty("Success", false);
                reply.addProperty("Message", f.getMessage());
                reply.addProperty("Error", f.error);
                reply.addProperty("Data", false);
                return new Backend.Raw("application/json; charset=utf-8",
                        Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Newest first (highest Id last in the table). */
    private List<JsonObject> newest(String table) {
        List<JsonObject> list = rows(table);
        Collections.reverse(list);
        return list;
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            throw new Backend.Fail("参数错误");
        }
    }

    private JsonObject house(int id) {
        JsonObject house = b.find("houses", "Id", id);
        return house == null ? new JsonObject() : house;
    }

    private JsonObject user(int id) {
        JsonObject user = b.find("users", "Id", id);
        return user == null ? new JsonObject() : user;
    }

    private static String title(JsonObject house) {
        return str(house, "Title") != null ? str(house, "Title") : str(house, "Name");
    }

    private static String cover(JsonObject house) {
        if (str(house, "Cover") != null || !house.has("Images") || house.getAsJsonArray("Images").size() == 0) {
            return str(house, "Cover");
        }
        return str(house.getAsJsonArray("Images").get(0).getAsJsonObject(), "FileName");
    }

    private static String name(JsonObject user) {
        for (String field : new String[]{"Realname", "Nickname", "Phone"}) {
            if (str(user, field) != null && !str(user, field).isEmpty()) {
                return str(user, field);
            }
        }
        return null;
    }

    private static boolean bool(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
    }

    private JsonObject see(int id) {
        JsonObject s = b.find("sees", "Id", id);
        if (s == null) {
            throw new Backend.Fail("预约不存在");
        }
        return s;
    }

    /** A viewing that the signed-in user booked. */
    private JsonObject mySee(Backend.Req req, int id) {
        JsonObject s = see(id);
        if (num(s, "UserId") != num(req.user(), "Id")) {
            throw new Backend.Fail("无权操作该预约");
        }
        return s;
    }

    private JsonArray seeList(Backend.Req req, boolean callMe) {
        int uid = num(req.user(), "Id");
        int status = req.qi("status", 0);
        JsonArray list = new JsonArray();
        for (JsonObject s : newest("sees")) {
            boolean mine = callMe
                    ? (num(s, "HostId") == uid || num(s, "AgentId") == uid) && !bool(s, "HostDeleted")
                    : num(s, "UserId") == uid && !bool(s, "UserDeleted");
            int state = num(s, "ProcessState");
            if (mine && (status == 0 || (status == 2) == (state == 2))) {
                list.add(seeView(s));
            }
        }
        return Backend.page(list, req.qi("PageIndex", 1), req.qi("PageSize", 10));
    }

    /** A viewing as the lists and the details read it, with its listing and people filled in. */
    private JsonObject seeView(JsonObject s) {
        JsonObject h = house(num(s, "HouseId"));
        JsonObject user = user(num(s, "UserId"));
        JsonObject host = user(num(s, "HostId"));
        JsonObject agent = user(num(s, "AgentId"));
        JsonObject v = new JsonObject();
        v.addProperty("Id", num(s, "Id"));
        v.addProperty("HouseId", num(s, "HouseId"));
        v.addProperty("HouseName", title(h));
        v.addProperty("Cover", cover(h));
        v.addProperty("Address", str(h, "Address"));
        v.addProperty("HouseTypeId", num(h, "HouseTypeId"));
        v.addProperty("HouseSize", dbl(h, "HouseSize"));
        v.addProperty("Price", dbl(h, "Price"));
        v.addProperty("PriceType", num(h, "PriceType"));
        v.addProperty("Commission", num(h, "Commission"));
        v.addProperty("Intention", num(h, "Intention"));
        v.addProperty("Introduce", str(h, "Introduce"));
        v.addProperty("Latitude", dbl(h, "Latitude"));
        v.addProperty("Longitude", dbl(h, "Longitude"));
        v.addProperty("UserId", num(s, "UserId"));
        v.addProperty("UserName", name(user));
        v.addProperty("UserMobile", str(user, "Phone"));
        v.addProperty("HostId", num(s, "HostId"));
        v.addProperty("HostName", name(host));
        v.addProperty("HostMobile", str(host, "Phone"));
        v.addProperty("AgentId", num(s, "AgentId"));
        v.addProperty("AgentName", name(agent));
        v.addProperty("AgentMobile", str(agent, "Phone"));
        v.addProperty("SeeTime", str(s, "SeeTime"));
        v.addProperty("CreateTime", str(s, "CreateTime"));
        v.addProperty("ProcessTime", str(s, "ProcessTime"));
        v.addProperty("ProcessState", num(s, "ProcessState"));
        v.addProperty("Result", num(s, "Result"));
        v.addProperty("OrderPrice", dbl(s, "OrderPrice"));
        return v;
    }

    /** An order of the signed-in user (as tenant, host or agent; only its agent when agentOnly). */
    private JsonObject order(Backend.Req req, int id, boolean agentOnly) {
        int uid = num(req.user(), "Id");
        JsonObject o = b.find("orders", "Id", id);
        if (o == null) {
            throw new Backend.Fail("订单不存在");
        }
        if (agentOnly ? num(o, "AgentId") != uid
                : num(o, "UserId") != uid && num(o, "HostId") != uid && num(o, "AgentId") != uid) {
            throw new Backend.Fail(agentOnly ? "只有经纪人可以操作" : "无权查看该订单");
        }
        return o;
    }

    private static void unpaid(JsonObject o) {
        if (num(o, "OrderState") != 1 && num(o, "OrderState") != 2) {
            throw new Backend.Fail("订单已支付或已取消");
        }
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject h = house(num(o, "HouseId"));
        JsonObject v = new JsonObject();
        v.addProperty("OrderId", num(o, "Id"));
        v.addProperty("OrderState", num(o, "OrderState"));
        v.addProperty("CreateTime", str(o, "CreateTime"));
        v.addProperty("HouseId", num(o, "HouseId"));
        v.addProperty("HouseName", title(h));
        v.addProperty("Cover", cover(h));
        v.addProperty("Address", str(h, "Address"));
        v.addProperty("HouseType", num(h, "HouseTypeId"));
        v.addProperty("HouseSize", dbl(h, "HouseSize"));
        v.addProperty("Price", str(o, "Price"));
        v.addProperty("PriceType", num(h, "PriceType"));
        v.addProperty("TradeType", num(o, "TradeType"));
        v.addProperty("Commission", str(o, "Commission"));
        v.addProperty("Payments", o.has("Payments") ? dbl(o, "Payments") : payments(o));
        v.addProperty("PayMethod", num(o, "OrderState") == 3 || num(o, "OrderState") == 4 ? 1 : 0);
        v.addProperty("UserId", num(o, "UserId"));
        v.addProperty("HostId", num(o, "HostId"));
        v.addProperty("AgentId", num(o, "AgentId"));
        v.addProperty("Agent", name(user(num(o, "AgentId"))));
        v.addProperty("ContractUploaded", o.getAsJsonArray("ContractImages").size() > 0);
        v.addProperty("HostMarked", o.has("HostMarks"));
        v.addProperty("UserMarked", o.has("UserMarks"));
        return v;
    }

    /**
     * The commission the host pays: for a sale (TradeType 3) Commission percent of the price, otherwise
     * Commission days of rent. Prices per ㎡ are multiplied by the size; a month counts 30 days.
     */
    private double payments(JsonObject o) {
        JsonObject h = house(num(o, "HouseId"));
        double price = Double.parseDouble(str(o, "Price"));
        double commission = Double.parseDouble(str(o, "Commission"));
        int priceType = num(h, "PriceType");
        double amount = priceType >= 3 && priceType <= 5 ? price * dbl(h, "HouseSize") : price;
        double pay;
        if (num(o, "TradeType") == 3) {
            pay = amount * commission / 100;
        } else {
            double perMonth = priceType == 2 || priceType == 5 ? amount / 12 : priceType == 4 ? amount * 30 : amount;
            pay = perMonth / 30 * commission;
        }
        return Math.round(pay * 100) / 100.0;
    }

    private static boolean hasPayPassword(JsonObject user) {
        return str(user, "PayPassword") != null && !str(user, "PayPassword").isEmpty();
    }

    private static void checkPayPassword(JsonObject user, String pwd) {
        if (!hasPayPassword(user)) {
            throw new Backend.Fail("请先设置支付密码");
        }
        if (!str(user, "PayPassword").equalsIgnoreCase(pwd == null ? "" : pwd)) {
            throw new Backend.Fail("支付密码不正确");
        }
    }

    private static void setPayPassword(JsonObject user, String pwd, String confirm) {
        if (pwd == null || pwd.isEmpty()) {
            throw new Backend.Fail("请输入新的支付密码");
        }
        if (!pwd.equals(confirm)) {
            throw new Backend.Fail("两次输入的密码不一致");
        }
        user.addProperty("PayPassword", pwd);
    }

    /** A positive amount of yuan with at most two decimals. */
    private static double money(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            if (amount.signum() > 0 && amount.scale() <= 2) {
                return amount.doubleValue();
            }
        } catch (Exception e) {
            // falls through to the refusal below
        }
        throw new Backend.Fail("金额不正确");
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Takes amount from the user's balance, or refuses when the balance is short. */
    private static void pay(JsonObject user, double amount) {
        double balance = dbl(user, "Balance");
        if (amount > balance) {
            throw new Backend.Fail("余额不足");
        }
        user.addProperty("Balance", Math.round((balance - amount) * 100) / 100.0);
    }

    private JsonObject record(JsonObject user, String name, double amount, int payType) {
        JsonObject r = new JsonObject();
        r.addProperty("Id", b.nextId("records"));
        r.addProperty("UserId", num(user, "Id"));
        r.addProperty("Name", name);
        r.addProperty("Payments", String.format(java.util.Locale.ROOT, "%.2f", amount));
        r.addProperty("PayType", payType);
        r.addProperty("PayTime", Backend.now());
        b.table("records").add(r);
        return r;
    }

    /** A viewing time "yyyy-MM-dd HH:mm:ss" that is not in the past. */
    private static String seeTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        Date time;
        try {
            time = format.parse(text.trim());
        } catch (ParseException | NullPointerException e) {
            throw new Backend.Fail("看房时间不正确");
        }
        if (time.getTime() < System.currentTimeMillis() - 120000) {
            throw new Backend.Fail("不能选择过去的时间");
        }
        return format.format(time);
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
