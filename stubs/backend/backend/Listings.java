// Stand-in for the rental backend's listings part: listings, wanted posts, favourites, parks, enterprises, tenders, map counts, home index.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Tables: houses (HouseTypeId 1 厂房 … 5 土地, 6 园区; AuditStatus 1 审核中 2 通过 3 拒绝; DataState 0 只填了基本信息;
 * ConfirmStatus 0 经纪人优化中 1 待房东确认 2 已上架), wanted, favorites, enterprises, tenders, banners, news,
 * newSales, areas. Area codes are those of assets/area.sql: 省 2 digits, 市 3, 区 = 市*1000000+n*1000, 片区 = 区+n.
 */
public class Listings {

    /** Fields the client may not set by copying a body into a row. */
    private static final Set<String> KEPT = new HashSet<>(Arrays.asList("Id", "HouseId", "UserId", "AgentId",
            "AuditStatus", "DataState", "ConfirmStatus", "ReadTimes", "CreateTime"));

    private final Backend b;

    public Listings(final Backend b) {
        this.b = b;
        b.seed("seed-listings.json");
        for (JsonElement e : b.table("houses")) {
            fill(e.getAsJsonObject());
        }
        for (JsonElement e : b.table("wanted")) {
            e.getAsJsonObject().addProperty("Address", place(Backend.num(e.getAsJsonObject(), "CityId")));
        }

        // 搜索房源 (地图、列表、搜索、最新)
        b.route("api/HouseResources/Search", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if (live(h) && match(h, req.qi("Type", 0), req.qi("Intention", 0), req.qi("CityId", 0),
                        dq(req, "MinSize"), dq(req, "MaxSize"), dq(req, "MinPrice"), dq(req, "MaxPrice"),
                        req.q("Labels", ""), req.q("KeyWords", ""))) {
                    rows.add(h);
                }
            }
            String[] keys = {null, "CreateTime", "OrderPrice", "HouseSize"};
            int f = req.qi("SortFields", 0);
            sort(rows, f > 0 && f < 4 ? keys[f] : "Id", f > 0 && req.qi("SortType", 0) == 1);
            return page(rows, req);
        });
        // 房源详情
        b.route("api/HouseResources/", req -> {
            JsonObject h = house(Long.parseLong(req.tail));
            h.addProperty("ReadTimes", Backend.num(h, "ReadTimes") + 1);
            return view(h);
        });
        b.route("api/HouseResources/AddBaseInfo", req -> {
            JsonObject h = new JsonObject();
            h.addProperty("Id", b.nextId("houses"));
            h.addProperty("UserId", me(req));
            h.addProperty("AuditStatus", 1);
            h.addProperty("DataState", 0);
            h.addProperty("CreateTime", Backend.now());
            copy(req.body(), h);
            b.table("houses").add(h);
            return h.get("Id");
        });
        b.route("api/HouseResources/UpdateBaseInfo", req -> update(req, Backend.num(req.body(), "Id"), false));
        for (String t : new String[]{"Factory", "Office", "Shop", "Earth"}) {
            b.route("api/HouseResources/Publish" + t, req -> update(req, Backend.num(req.body(), "HouseId"), true));
            b.route("api/HouseResources/Update" + t, req -> update(req, Backend.num(req.body(), "HouseId"), false));
            b.route("api/HouseResources/Get" + t, req -> view(mine(req, req.qi("houseId", 0))));
        }
        b.route("api/HouseResources/GetDetail", req -> view(mine(req, req.qi("id", 0))));
        b.route("api/HouseResources/UpdateEnterprise", req -> {
            JsonObject h = mine(req, req.qi("houseId", 0));
            if (b.find("enterprises", "Id", req.qi("eId", 0)) == null) {
                throw new Backend.Fail("企业不存在");
            }
            h.addProperty("EnterpriseId", req.qi("eId", 0));
            return h.get("Id");
        });
        b.route("api/HouseResources/GetMyPublish", req -> {
            int me = me(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if (Backend.num(h, "UserId") == me && Backend.num(h, "AuditStatus") == req.qi("auditStatus", 2)) {
                    rows.add(h);
                }
            }
            sort(rows, "Id", false);
            return page(rows, req);
        });
        b.route("api/HouseResources/GetAgentHouse", req -> {
            int me = me(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if (Backend.num(h, "AgentId") == me) {
                    rows.add(h);
                }
            }
            sort(rows, "Id", false);
            return page(rows, req);
        });
        // 能投标的房源：自己名下（房东或经纪人）已上架、类型意向区域相符、还没投过这条求租的
        b.route("api/HouseResources/GetTenderable", req -> {
            int me = me(req);
            JsonObject t = tender(req.qi("WantedId", 0), me);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if ((Backend.num(h, "UserId") == me || Backend.num(h, "AgentId") == me) && live(h)
                        && match(h, req.qi("Type", 0), req.qi("Intention", 0), req.qi("CityId", 0), 0, 0, 0, 0, "", "")
                        && (t == null || !t.getAsJsonArray("Houses").contains(h.get("Id")))) {
                    rows.add(h);
                }
            }
            return page(rows, req);
        });

        // 求租
        b.route("api/HouseResources/PublishWanted", req -> {
            JsonObject w = new JsonObject();
            w.addProperty("Id", b.nextId("wanted"));
            w.addProperty("UserId", me(req));
            w.addProperty("AuditStatus", 1);
            w.addProperty("CreateTime", Backend.now());
            copy(req.body(), w);
            w.addProperty("Address", place(Backend.num(w, "CityId")));
            b.table("wanted").add(w);
            return w.get("Id");
        });
        b.route("api/HouseResources/UpdateWanted", req -> {
            JsonObject w = wanted(Backend.num(req.body(), "Id"));
            if (Backend.num(w, "UserId") != me(req)) {
                throw new Backend.Fail("无权修改该求租信息");
            }
            copy(req.body(), w);
            w.addProperty("Address", place(Backend.num(w, "CityId")));
            if (Backend.num(w, "AuditStatus") == 3) {
                w.addProperty("AuditStatus", 1);
            }
            return w.get("Id");
        });
        b.route("api/HouseResources/GetWanted", req -> wantedView(wanted(req.qi("id", 0))));
        b.route("api/HouseResources/SearchWanted", req -> {
            String key = req.q("KeyWords", "");
            double minSize = dq(req, "MinSize"), maxSize = dq(req, "MaxSize");
            double minPrice = dq(req, "MinPrice"), maxPrice = dq(req, "MaxPrice");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : rows("wanted")) {
                if (Backend.num(w, "AuditStatus") == 2 && is(w, "HouseTypeId", req.qi("Type", 0))
                        && is(w, "Intention", req.qi("Intention", 0)) && under(Backend.num(w, "CityId"), req.qi("CityId", 0))
                        && overlap(w, "MinSize", "MaxSize", minSize, maxSize)
                        && overlap(w, "MinOrderPrice", "MaxOrderPrice", minPrice, maxPrice)
                        && (key.isEmpty() || has(w, "Title", key) || has(w, "Describe", key) || has(w, "Address", key))) {
                    rows.add(w);
                }
            }
            String[] keys = {null, "CreateTime", "MinOrderPrice", "MinSize"};
            int f = req.qi("SortFields", 0);
            sort(rows, f > 0 && f < 4 ? keys[f] : "Id", f > 0 && req.qi("SortType", 0) == 1);
            return page(rows, req, this::wantedView);
        });
        b.route("api/HouseResources/GetMyPublishWanted", req -> {
            int me = me(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : rows("wanted")) {
                if (Backend.num(w, "UserId") == me && Backend.num(w, "AuditStatus") == req.qi("auditStatus", 2)) {
                    rows.add(w);
                }
            }
            sort(rows, "Id", false);
            return page(rows, req, this::wantedView);
        });

        // 地图上各区域的房源数：AreaNum 之内（或可见矩形之内）的房源，按 Level 那一级的区域编号计数
        b.route("api/Map/GetNumber", req -> {
            JsonObject q = req.body();
            int level = Backend.num(q, "Level");
            boolean box = q.has("MinLongitude");
            Map<Long, Integer> counts = new java.util.TreeMap<>();
            for (JsonObject h : rows("houses")) {
                long code = Backend.num(h, "CityId");
                double lng = d(h, "Longitude"), lat = d(h, "Latitude");
                if (live(h) && match(h, Backend.num(q, "Type"), Backend.num(q, "Intention"), box ? 0 : Backend.num(q, "AreaNum"),
                        Backend.dbl(q, "MinSize"), Backend.dbl(q, "MaxSize"), Backend.dbl(q, "MinPrice"), Backend.dbl(q, "MaxPrice"),
                        q.has("Labels") && !q.get("Labels").isJsonNull() ? q.get("Labels").getAsString() : "", "")
                        && (!box || lng >= Backend.dbl(q, "MinLongitude") && lng <= Backend.dbl(q, "MaxLongitude")
                        && lat >= Backend.dbl(q, "MinLatitude") && lat <= Backend.dbl(q, "MaxLatitude"))) {
                    long area = up(code, level);
                    counts.put(area, counts.containsKey(area) ? counts.get(area) + 1 : 1);
                }
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, Integer> e : counts.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("AreaId", e.getKey());
                o.addProperty("Num", e.getValue());
                out.add(o);
            }
            return out;
        });

        // 首页：轮播图 (TypeID 1) + 城市里最新 (2) 与浏览最多 (3) 的房源，URl 为 "房源Id|类型"
        b.route("api/Mobile/GetAppIndex", req -> {
            JsonArray out = new JsonArray();
            out.addAll(b.table("banners"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if (live(h) && under(Backend.num(h, "CityId"), req.qi("cityid", 0))) {
                    rows.add(h);
                }
            }
            for (int type = 2; type <= 3; type++) {
                sort(rows, type == 2 ? "CreateTime" : "ReadTimes", false);
                for (int i = 0; i < rows.size() && i < 4; i++) {
                    JsonObject h = rows.get(i), o = new JsonObject();
                    o.addProperty("TypeID", type);
                    o.add("Name", h.get("Name"));
                    o.add("Cover", h.get("Cover"));
                    o.addProperty("URl", Backend.num(h, "Id") + "|" + Backend.num(h, "HouseTypeId"));
                    out.add(o);
                }
            }
            return out;
        });
        b.route("api/Mobile/GetNews", req -> {
            List<JsonObject> rows = rows("news");
            sort(rows, "CreateTime", false);
            JsonArray out = new JsonArray();
            for (int i = 0; i < rows.size() && i < req.qi("num", 5); i++) {
                out.add(rows.get(i));
            }
            return out;
        });
        b.route("api/Mobile/GetNewSales", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : rows("newSales")) {
                JsonObject h = b.find("houses", "Id", Backend.num(s, "HouseId"));
                if (h != null && live(h)) {
                    out.add(view(h));
                }
            }
            return out;
        });

        // 收藏 (FavoriteType 1 房源, 2 求租)
        b.route("api/UserFavorite/Exist", req -> {
            JsonObject f = favorite(me(req), req.qi("id", 0), req.qi("type", 1));
            return f == null ? 0 : Backend.num(f, "Id");
        });
        b.route("api/UserFavorite/Add", req -> {
            int me = me(req);
            JsonObject body = req.body();
            int id = Backend.num(body, "FavoriteId"), type = Backend.num(body, "FavoriteType");
            JsonObject f = favorite(me, id, type);
            if (f == null) {
                if (type == 2) {
                    wanted(id);
                } else {
                    house(id);
                }
                f = new JsonObject();
                f.addProperty("Id", b.nextId("favorites"));
                f.addProperty("UserId", me);
                f.addProperty("FavoriteId", id);
                f.addProperty("FavoriteType", type == 2 ? 2 : 1);
                f.addProperty("CreateTime", Backend.now());
                b.table("favorites").add(f);
            }
            return f.get("Id");
        });
        b.route("api/UserFavorite/Cancel", req -> {
            if (!unfavorite(me(req), req.qi("id", 0))) {
                throw new Backend.Fail("收藏不存在");
            }
            return null;
        });
        b.route("api/UserFavorite/Delete", req -> {
            int me = me(req);
            for (JsonElement e : req.body().getAsJsonArray("Ids")) {
                unfavorite(me, Backend.num(e.getAsJsonObject(), "Id"));
            }
            return null;
        });
        b.route("api/UserFavorite/GetHouseList", req -> favorites(req, 1));
        b.route("api/UserFavorite/GetWantedList", req -> favorites(req, 2));

        // 园区：HouseTypeId 6 的房源
        b.route("api/ParkInfo/GetList", req -> {
            me(req);
            String key = req.q("KeyWords", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : rows("houses")) {
                if (Backend.num(h, "HouseTypeId") == 6 && Backend.num(h, "AuditStatus") == 2 && has(h, "Name", key)) {
                    rows.add(h);
                }
            }
            return page(rows, req);
        });
        b.route("api/ParkInfo/Publish", req -> {
            JsonObject h = new JsonObject();
            h.addProperty("Id", b.nextId("houses"));
            h.addProperty("UserId", me(req));
            h.addProperty("HouseTypeId", 6);
            h.addProperty("AuditStatus", 1);
            h.addProperty("CreateTime", Backend.now());
            copy(req.body(), h);
            b.table("houses").add(h);
            return h.get("Id");
        });
        b.route("api/ParkInfo/Update", req -> update(req, Backend.num(req.body(), "Id"), false));

        // 工商注册：房东（userid，缺省为自己）已通过审核的企业
        b.route("api/EnterpriseInfo/GetMyPublish", req -> {
            int owner = req.qi("userid", me(req));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : rows("enterprises")) {
                if (Backend.num(e, "UserId") == owner && Backend.num(e, "AuditStatus") == 2) {
                    rows.add(e);
                }
            }
            return Backend.page(array(rows), req.qi("PageIndex", 1), req.qi("PageSize", 10));
        });
        // 新增企业：登录用户名下，待审核
        b.route("api/EnterpriseInfo/Add", req -> {
            String name = Backend.str(req.body(), "Name");
            if (name == null || name.trim().isEmpty()) {
                throw new Backend.Fail("请输入企业名称");
            }
            JsonObject e = new JsonObject();
            e.addProperty("Id", b.nextId("enterprises"));
            e.addProperty("UserId", me(req));
            e.addProperty("Name", name.trim());
            e.addProperty("AuditStatus", 1);
            e.addProperty("CreateTime", Backend.now());
            b.table("enterprises").add(e);
            return e.get("Id");
        });

        // 投标：每个用户对一条求租一条投标记录，Houses 为投出的房源
        b.route("api/TenderInfo/Tender", req -> {
            int me = me(req);
            JsonObject body = req.body();
            JsonObject w = wanted(Backend.num(body, "WantedId"));
            if (Backend.num(w, "AuditStatus") != 2 || Backend.num(w, "UserId") == me) {
                throw new Backend.Fail("该求租信息不能投标");
            }
            JsonObject t = tender(Backend.num(w, "Id"), me);
            if (t == null) {
                t = new JsonObject();
                t.addProperty("Id", b.nextId("tenders"));
                t.add("WantedId", w.get("Id"));
                t.addProperty("UserId", me);
                t.add("Houses", new JsonArray());
                t.addProperty("Status", 1);
                t.addProperty("CreateTime", Backend.now());
                b.table("tenders").add(t);
            }
            t.addProperty("UpdateTime", Backend.now());
            for (JsonElement e : body.getAsJsonArray("HouseIds")) {
                JsonObject h = mine(req, Backend.num(e.getAsJsonObject(), "HouseId"));
                if (!t.getAsJsonArray("Houses").contains(h.get("Id"))) {
                    t.getAsJsonArray("Houses").add(h.get("Id"));
                }
            }
            return t.get("Id");
        });
        b.route("api/TenderInfo/GetMyList", req -> {
            int me = me(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : rows("tenders")) {
                if (Backend.num(t, "UserId") == me) {
                    rows.add(t);
                }
            }
            sort(rows, "Id", false);
            return page(rows, req, this::tenderView);
        });
        b.route("api/TenderInfo/Get", req -> {
            int me = me(req);
            JsonObject t = b.find("tenders", "Id", req.qi("id", 0));
            if (t == null || Backend.num(t, "UserId") != me && Backend.num(wanted(Backend.num(t, "WantedId")), "UserId") != me) {
                throw new Backend.Fail("投标记录不存在");
            }
            return tenderView(t);
        });
        // 求租发布者看投来的房源
        b.route("api/TenderInfo/GetHouseList", req -> {
            JsonObject w = wanted(req.qi("wId", 0));
            if (Backend.num(w, "UserId") != me(req)) {
                throw new Backend.Fail("无权查看");
            }
            JsonArray out = new JsonArray();
            for (JsonObject t : rows("tenders")) {
                if (Backend.num(t, "WantedId") != Backend.num(w, "Id")) {
                    continue;
                }
                JsonObject user = b.find("users", "Id", Backend.num(t, "UserId"));
                for (JsonElement id : t.getAsJsonArray("Houses")) {
                    JsonObject h = b.find("houses", "Id", id.getAsLong());
                    if (h == null) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.add("Id", t.get("Id"));
                    o.add("HouseId", h.get("Id"));
                    o.add("HouseTypeId", h.get("HouseTypeId"));
                    o.add("Title", h.get("Name"));
                    o.addProperty("AgentName", user == null ? "" : name(user));
                    o.addProperty("Price", d(h, "Price"));
                    o.add("PriceType", h.get("PriceType"));
                    o.addProperty("Size", d(h, "HouseSize"));
                    o.add("CreateTime", t.get("CreateTime"));
                    out.add(o);
                }
            }
            return out;
        });
    }

    // ---- 区域编号 ----

    static int level(long code) {
        return code < 100 ? 1 : code < 1000 ? 2 : code % 1000 == 0 ? 3 : 4;
    }

    /** The area of the given level that code lies in (code itself when it is not deeper). */
    static long up(long code, int level) {
        if (level(code) <= level) {
            return code;
        }
        switch (level) {
            case 1:
                return code < 1000 ? code / 10 : code / 10000000;
            case 2:
                return code / 1000000;
            default:
                return code - code % 1000;
        }
    }

    static boolean under(long code, long area) {
        return area <= 0 || code > 0 && up(code, level(area)) == area;
    }

    /** "上海市 浦东新区 张江" from the city down to the code's own level. */
    private String place(long code) {
        StringBuilder s = new StringBuilder();
        for (int l = 2; l <= level(code); l++) {
            JsonObject a = b.find("areas", "Id", up(code, l));
            if (a != null) {
                s.append(s.length() > 0 ? " " : "").append(Backend.str(a, "Name"));
            }
        }
        return s.toString();
    }

    // ---- 房源 ----

    /** Defaults and the shared fields other modules read (Title, CityCode, AreaCode). */
    private void fill(JsonObject h) {
        for (String f : new String[]{"AgentId", "ParkId", "EnterpriseId", "ReadTimes"}) {
            if (!h.has(f)) {
                h.addProperty(f, 0);
            }
        }
        if (!h.has("DataState")) {
            h.addProperty("DataState", 1);
        }
        if (!h.has("ConfirmStatus")) {
            h.addProperty("ConfirmStatus", 2);
        }
        // 详情里是 int / float / double 的字段，发布时是字符串
        for (String f : new String[]{"Deep", "MaxPower", "Current", "Storey", "TransferFee", "Longitude", "Latitude"}) {
            if (h.has(f) && h.get(f).isJsonPrimitive() && !h.get(f).getAsJsonPrimitive().isNumber()) {
                double d;
                try {
                    d = Double.parseDouble(h.get(f).getAsString().trim());
                } catch (NumberFormatException e) {
                    d = 0;
                }
                if (d == Math.rint(d) || f.equals("Deep") || f.equals("MaxPower") || f.equals("Current")) {
                    h.addProperty(f, (long) d);
                } else {
                    h.addProperty(f, d);
                }
            }
        }
        h.add("Title", h.get("Name"));
        h.addProperty("AreaCode", Backend.num(h, "CityId"));
        h.addProperty("CityCode", up(Backend.num(h, "CityId"), 2));
    }

    private void copy(JsonObject body, JsonObject row) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!KEPT.contains(e.getKey())) {
                row.add(e.getKey(), e.getValue());
            }
        }
        if (row.has("HouseTypeId") && row.has("Name")) {
            fill(row);
        }
    }

    /** Base info, type info (publish: the listing is then complete) or park update of one's own listing. */
    private Object update(Backend.Req req, int id, boolean publish) {
        JsonObject h = mine(req, id);
        copy(req.body(), h);
        if (publish) {
            h.addProperty("DataState", 1);
        }
        if (Backend.num(h, "AuditStatus") == 3) {
            h.addProperty("AuditStatus", 1);
        }
        return h.get("Id");
    }

    private boolean live(JsonObject h) {
        return Backend.num(h, "AuditStatus") == 2 && Backend.num(h, "DataState") != 0 && Backend.num(h, "ConfirmStatus") == 2;
    }

    private boolean match(JsonObject h, int type, int intention, long area, double minSize, double maxSize,
                          double minPrice, double maxPrice, String labels, String key) {
        double size = d(h, "HouseSize"), price = d(h, "OrderPrice");
        if (!is(h, "HouseTypeId", type) || !is(h, "Intention", intention) || !under(Backend.num(h, "CityId"), area)
                || minSize > 0 && size < minSize || maxSize > 0 && size > maxSize
                || minPrice > 0 && price < minPrice || maxPrice > 0 && price > maxPrice) {
            return false;
        }
        List<String> own = Arrays.asList(String.valueOf(Backend.str(h, "Labels")).split("\\|"));
        for (String l : labels.split("[|,]")) {
            if (!l.trim().isEmpty() && !own.contains(l.trim())) {
                return false;
            }
        }
        return key.isEmpty() || has(h, "Name", key) || has(h, "Address", key);
    }

    private JsonObject house(long id) {
        JsonObject h = b.find("houses", "Id", id);
        if (h == null) {
            throw new Backend.Fail("房源不存在");
        }
        return h;
    }

    /** A listing the signed-in user owns or is the agent of. */
    private JsonObject mine(Backend.Req req, long id) {
        int me = me(req);
        JsonObject h = house(id);
        if (Backend.num(h, "UserId") != me && Backend.num(h, "AgentId") != me) {
            throw new Backend.Fail("无权操作该房源");
        }
        return h;
    }

    /** The row as the app reads it, with the agent's and the park's names. */
    private JsonObject view(JsonObject h) {
        JsonObject o = h.deepCopy();
        JsonObject agent = b.find("users", "Id", Backend.num(h, "AgentId"));
        o.addProperty("AgentName", agent == null ? "" : name(agent));
        o.addProperty("AgentMobile", agent == null ? "" : Backend.str(agent, "Phone"));
        JsonObject park = Backend.num(h, "ParkId") > 0 ? b.find("houses", "Id", Backend.num(h, "ParkId")) : null;
        o.addProperty("ParkName", park == null ? "" : Backend.str(park, "Name"));
        return o;
    }

    private JsonArray page(List<JsonObject> rows, Backend.Req req) {
        return page(rows, req, this::view);
    }

    /** The page that the request asks for, of the rows as the app reads them. */
    private JsonArray page(List<JsonObject> rows, Backend.Req req, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(view.apply(row));
        }
        return Backend.page(out, req.qi("PageIndex", 1), req.qi("PageSize", 10));
    }

    // ---- 求租、收藏、投标 ----

    private JsonObject wanted(long id) {
        JsonObject w = b.find("wanted", "Id", id);
        if (w == null) {
            throw new Backend.Fail("求租信息不存在");
        }
        return w;
    }

    private JsonObject wantedView(JsonObject w) {
        JsonObject o = w.deepCopy();
        int n = 0;
        for (JsonObject t : rows("tenders")) {
            if (Backend.num(t, "WantedId") == Backend.num(w, "Id")) {
                n++;
            }
        }
        o.addProperty("TenderCount", n);
        return o;
    }

    private boolean overlap(JsonObject w, String lo, String hi, double min, double max) {
        double a = d(w, lo), z = d(w, hi);
        return (max <= 0 || a <= max) && (min <= 0 || z <= 0 || z >= min);
    }

    private JsonObject favorite(int user, int id, int type) {
        for (JsonObject f : rows("favorites")) {
            if (Backend.num(f, "UserId") == user && Backend.num(f, "FavoriteId") == id && Backend.num(f, "FavoriteType") == type) {
                return f;
            }
        }
        return null;
    }

    private boolean unfavorite(int user, int id) {
        JsonObject f = b.find("favorites", "Id", id);
        return f != null && Backend.num(f, "UserId") == user && b.table("favorites").remove(f);
    }

    /** The user's favourites of a type: Id is the favourite, HouseId / WantedId the item. */
    private JsonArray favorites(Backend.Req req, int type) {
        int me = me(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : rows("favorites")) {
            if (Backend.num(f, "UserId") == me && Backend.num(f, "FavoriteType") == type) {
                rows.add(f);
            }
        }
        sort(rows, "Id", false);
        JsonArray out = new JsonArray();
        for (JsonObject f : rows) {
            JsonObject item = b.find(type == 1 ? "houses" : "wanted", "Id", Backend.num(f, "FavoriteId"));
            if (item != null) {
                JsonObject o = type == 1 ? view(item) : wantedView(item);
                o.add(type == 1 ? "HouseId" : "WantedId", item.get("Id"));
                o.add("Id", f.get("Id"));
                out.add(o);
            }
        }
        return Backend.page(out, req.qi("PageIndex", 1), req.qi("PageSize", 10));
    }

    private JsonObject tender(int wantedId, int user) {
        for (JsonObject t : rows("tenders")) {
            if (Backend.num(t, "WantedId") == wantedId && Backend.num(t, "UserId") == user) {
                return t;
            }
        }
        return null;
    }

    /** A tender with its wanted post's fields; AgentName / AgentMobile are the poster's. */
    private JsonObject tenderView(JsonObject t) {
        JsonObject w = wantedView(wanted(Backend.num(t, "WantedId")));
        JsonObject o = w.deepCopy();
        o.add("ReleaseTime", w.get("CreateTime"));
        for (String f : new String[]{"Id", "Status", "CreateTime", "UpdateTime", "Houses"}) {
            o.add(f, t.get(f));
        }
        JsonObject poster = b.find("users", "Id", Backend.num(w, "UserId"));
        o.addProperty("AgentName", poster == null ? "" : name(poster));
        o.addProperty("AgentMobile", poster == null ? "" : Backend.str(poster, "Phone"));
        return o;
    }

    // ---- 小工具 ----

    private int me(Backend.Req req) {
        return Backend.num(req.user(), "Id");
    }

    private static String name(JsonObject user) {
        String n = Backend.str(user, "Realname");
        return n == null || n.isEmpty() ? Backend.str(user, "Nickname") : n;
    }

    /** A number field, 0 when absent or not a number (prices and sizes are sent as text). */
    private static double d(JsonObject row, String field) {
        try {
            return Backend.dbl(row, field);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dq(Backend.Req req, String name) {
        return Double.parseDouble(req.q(name, "0"));
    }

    private static boolean is(JsonObject row, String field, int want) {
        return want <= 0 || Backend.num(row, field) == want;
    }

    private static boolean has(JsonObject row, String field, String key) {
        String v = Backend.str(row, field);
        return key.isEmpty() || v != null && v.contains(key);
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.table(table)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            out.add(o);
        }
        return out;
    }

    /** Sorts by a field (numbers as numbers, text as text), newest / largest first unless asc. */
    private static void sort(List<JsonObject> rows, final String field, boolean asc) {
        Comparator<JsonObject> c = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                if (field.equals("CreateTime")) {
                    return String.valueOf(Backend.str(x, field)).compareTo(String.valueOf(Backend.str(y, field)));
                }
                return Double.compare(d(x, field), d(y, field));
            }
        };
        Collections.sort(rows, asc ? c : Collections.reverseOrder(c));
    }
}
