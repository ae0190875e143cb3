// Stand-in for the rental backend: users, SMS codes, profile, files, version, labels, certification and messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 账号模块：注册登录、短信验证码、个人资料、文件上传、版本、标签、经纪人/企业认证、系统消息与聊天。
 * Tables: users, smsCodes, agentApplies, adminApplies, messages, chats, labels, appVersion.
 */
public class Accounts {

    /** Uploaded files by name, served at upload/images/<name>. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Fields that an application's body may not set. */
    private static final List<String> FIXED = Arrays.asList("Id", "UserId", "AuditResults", "DataState", "RejectReason", "CreateTime");

    private final Backend b;

    public Accounts(Backend b) {
        this.b = b;
        b.seed("seed-accounts.json");

        // 短信验证码
        b.route("api/SMS/Send", req -> {
            JsonObject body = req.body();
            String phone = Backend.str(body, "Mobile");
            int type = Backend.num(body, "CodeType");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Backend.Fail("手机号码有误");
            }
            JsonObject user = byPhone(phone);
            if (type == 1 && user != null) {
                throw new Backend.Fail("该手机号已注册");
            }
            if (type != 1 && user == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject row = codeRow(b, phone, type);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("Phone", phone);
                row.addProperty("CodeType", type);
                b.table("smsCodes").add(row);
            }
            row.addProperty("Code", code);
            // No text message goes to the phone here, as it would from a real SMS service; the
            // six-digit code is only printed to standard output and kept in smsCodes, so a test
            // has to read it from there.
            System.out.println("SMS " + phone + " " + code);
            return null;
        });
        b.route("api/SMS/Validate", req -> {
            JsonObject body = req.body();
            JsonObject row = codeRow(b, Backend.str(body, "Mobile"), Backend.num(body, "CodeType"));
            return row != null && Backend.str(row, "Code").equals(Backend.str(body, "Code"));
        });

        // 注册、登录、找回密码
        b.route("api/User/Register", req -> {
            JsonObject body = req.body();
            String phone = Backend.str(body, "Mobile");
            String password = Backend.str(body, "Password");
            if (phone == null || !phone.matches("1\\d{10}") || password == null || password.isEmpty()) {
                throw new Backend.Fail("手机号码或密码有误");
            }
            if (byPhone(phone) != null) {
                throw new Backend.Fail("该手机号已注册");
            }
            checkCode(b, phone, 1, Backend.str(body, "Code"));
            JsonObject user = new JsonObject();
            user.addProperty("Id", b.nextId("users"));
            user.addProperty("Phone", phone);
            user.addProperty("Password", password);
            user.addProperty("Token", newToken(phone));
            user.addProperty("Nickname", "用户" + phone.substring(7));
            user.addProperty("Realname", "");
            user.addProperty("Avatar", "");
            user.addProperty("Gender", 0);
            user.addProperty("Birthday", "");
            user.addProperty("CityCode", Backend.num(body, "CityId"));
            user.addProperty("UserType", 1);
            user.addProperty("Balance", 0);
            user.addProperty("PayPassword", "");
            user.addProperty("PointsTimes", 0);
            user.addProperty("Signature", "");
            user.addProperty("CreateTime", Backend.now());
            b.table("users").add(user);
            return login(user);
        });
        b.route("api/User/Login", req -> {
            JsonObject body = req.body();
            JsonObject user = byPhone(Backend.str(body, "UserName"));
            if (user == null || !Backend.str(user, "Password").equals(Backend.str(body, "Password"))) {
                throw new Backend.Fail("手机号码或密码错误");
            }
            if (Backend.str(user, "Token") == null || Backend.str(user, "Token").isEmpty()) {
                user.addProperty("Token", newToken(Backend.str(user, "Phone")));
            }
            return login(user);
        });
        b.route("api/User/FindPassword", req -> {
            JsonObject body = req.body();
            String phone = Backend.str(body, "Mobile");
            JsonObject user = byPhone(phone);
            if (user == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            checkCode(b, phone, 2, Backend.str(body, "Code"));
            user.addProperty("Password", Backend.str(body, "Password"));
            user.addProperty("Token", newToken(phone));
            return null;
        });

        // 个人资料
        b.route("api/User/Get", req -> {
            JsonObject me = req.user();
            JsonObject user = b.find("users", "Id", req.qi("id", Backend.num(me, "Id")));
            if (user == null) {
                throw new Backend.Fail("用户不存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("Id", Backend.num(user, "Id"));
            out.addProperty("Username", Backend.str(user, "Phone"));
            out.addProperty("Mobile", Backend.str(user, "Phone"));
            for (String f : new String[]{"Realname", "Nickname", "Avatar", "Birthday", "Signature"}) {
                out.addProperty(f, Backend.str(user, f));
            }
            out.addProperty("Gender", Backend.num(user, "Gender"));
            out.addProperty("CityId", Backend.num(user, "CityCode"));
            out.addProperty("UserType", Backend.num(user, "UserType"));
            out.addProperty("PointsTimes", Backend.num(user, "PointsTimes"));
            return out;
        });
        b.route("api/User/SingleEdit", req -> edit(req));
        b.route("api/User/EditBaseInfo", req -> edit(req));
        b.route("api/User/ChangePassword", req -> {
            JsonObject me = req.user();
            JsonObject body = req.body();
            if (!Backend.str(me, "Password").equals(Backend.str(body, "OldPassword"))) {
                throw new Backend.Fail("当前密码错误");
            }
            String password = Backend.str(body, "NewPassword");
            if (password == null || password.isEmpty() || !password.equals(Backend.str(body, "ConfirmPassword"))) {
                throw new Backend.Fail("两次密码输入不相同");
            }
            me.addProperty("Password", password);
            me.addProperty("Token", newToken(Backend.str(me, "Phone")));
            return null;
        });

        // 文件
        b.route("api/File/Upload", req -> {
            req.user();
            JsonArray out = new JsonArray();
            for (Multipart.Part part : req.files().values()) {
                JsonObject file = new JsonObject();
                file.addProperty("Path", store(req.auth("dirtype"), part));
                out.add(file);
            }
            if (out.size() == 0) {
                throw new Backend.Fail("请选择文件");
            }
            return out;
        });
        b.route("api/File/UpdateAvatar", req -> {
            JsonObject me = req.user();
            Multipart.Part part = req.files().get("img");
            if (part == null) {
                throw new Backend.Fail("请选择头像");
            }
            me.addProperty("Avatar", store("User", part));
            JsonObject out = new JsonObject();
            out.addProperty("Path", Backend.str(me, "Avatar"));
            return out;
        });
        b.route("upload/images/", req -> {
            byte[] data = FILES.get(req.tail);
            if (data == null) {
                throw new Backend.Fail("文件不存在");
            }
            String name = req.tail.toLowerCase();
            return new Backend.Raw(name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                    ? "image/jpeg" : "application/octet-stream", data);
        });

        // 版本与资讯
        b.route("app/android/config.json", req -> {
            JsonObject v = latest();
            JsonObject out = new JsonObject();
            out.addProperty("version", Backend.str(v, "version"));
            out.addProperty("path", Backend.str(v, "path"));
            return new Backend.Raw("application/json; charset=utf-8", Backend.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        });
        b.route("app/android/", req -> {
            String path = Backend.str(latest(), "path");
            if (!path.endsWith("/" + req.tail)) {
                throw new Backend.Fail("文件不存在");
            }
            // The body is a short UTF-8 text, though it is labeled as an Android package, whereas
            // a real download gives the package file itself, which is a ZIP archive; an installer
            // given these bytes will refuse them.
            return new Backend.Raw("application/vnd.android.package-archive",
                    ("安装包 " + req.tail + " version " + Backend.str(latest(), "version")).getBytes(StandardCharsets.UTF_8));
        });
        // 标签
        b.route("api/Mobile/GetLabels", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.table("labels")) {
                JsonObject label = new JsonObject();
                label.addProperty("Id", Backend.num(e.getAsJsonObject(), "Id"));
                label.addProperty("Name", Backend.str(e.getAsJsonObject(), "Name"));
                out.add(label);
            }
            return out;
        });
        b.route("api/Mobile/GetNewLabels", req -> {
            // 新的在前：客户端以第一行的时间再来取更新的标签
            String since = req.q("date", req.q("since", ""));
            JsonArray out = new JsonArray();
            for (JsonObject label : sorted(b.table("labels"), true)) {
                if (Backend.str(label, "CreateTime").compareTo(since) > 0) {
                    out.add(label);
                }
            }
            return out;
        });

        // 经纪人、企业管理员认证
        b.route("api/User/GetApplyInfo", req -> {
            int me = Backend.num(req.user(), "Id");
            JsonObject agent = b.find("agentApplies", "UserId", me);
            JsonObject admin = b.find("adminApplies", "UserId", me);
            JsonObject out = new JsonObject();
            out.addProperty("UserId", me);
            out.addProperty("AgentId", agent == null ? 0 : Backend.num(agent, "Id"));
            out.addProperty("AgentState", agent == null ? 0 : Backend.num(agent, "AuditResults"));
            out.addProperty("AgentName", agent == null ? null : Backend.str(agent, "RealName"));
            out.addProperty("RejectReason", agent == null ? null : Backend.str(agent, "RejectReason"));
            out.addProperty("EnterpriseId", admin == null ? 0 : Backend.num(admin, "Id"));
            out.addProperty("EnterpriseState", admin == null ? 0 : Backend.num(admin, "AuditResults"));
            out.addProperty("EnterpriseName", admin == null ? null : Backend.str(admin, "Name"));
            out.addProperty("EnterpriseReason", admin == null ? null : Backend.str(admin, "RejectReason"));
            return out;
        });
        b.route("api/AgentApply/Add", req -> apply(req, "agentApplies", "RealName", true));
        b.route("api/AgentApply/Update", req -> apply(req, "agentApplies", "RealName", false));
        b.route("api/AgentApply/Get", req -> myApply(req, "agentApplies"));
        b.route("api/AdminUser/Add", req -> {
            JsonObject agent = b.find("agentApplies", "UserId", Backend.num(req.user(), "Id"));
            if (agent == null || Backend.num(agent, "AuditResults") != 2) {
                throw new Backend.Fail("请先通过经纪人认证");
            }
            return apply(req, "adminApplies", "Name", true);
        });
        b.route("api/AdminUser/Update", req -> apply(req, "adminApplies", "Name", false));
        b.route("api/AdminUser/Get", req -> myApply(req, "adminApplies"));
        b.route("api/AgentInfo/", req -> {
            int id = Integer.parseInt(req.tail);
            JsonObject agent = b.find("agentApplies", "UserId", id);
            JsonObject user = b.find("users", "Id", id);
            if (agent == null || user == null || Backend.num(agent, "AuditResults") != 2) {
                throw new Backend.Fail("经纪人不存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("UserId", id);
            for (String f : new String[]{"RealName", "IDCardNum", "Profiles", "CreateTime", "Area"}) {
                out.addProperty(f, Backend.str(agent, f));
            }
            for (String f : new String[]{"Gender", "WorkingYears", "AgentType", "CityId", "LevelId"}) {
                out.addProperty(f, Backend.num(agent, f));
            }
            out.addProperty("Avatar", Backend.str(user, "Avatar"));
            out.addProperty("ContactNumber", Backend.str(user, "Phone"));
            out.addProperty("HouseTotal", rows("houses", "AgentId", id).size());
            out.addProperty("SeeTotal", rows("sees", "AgentId", id).size());
            List<JsonObject> deals = rows("orders", "AgentId", id);
            double size = 0;
            double price = 0;
            for (JsonObject o : deals) {
                JsonObject house = b.find("houses", "Id", Backend.num(o, "HouseId"));
                size += house == null ? 0 : number(house, "HouseSize");
                price += number(o, "Price");
            }
            out.addProperty("DealTotal", deals.size());
            out.addProperty("DealSize", size);
            out.addProperty("DealPrice", price);
            return out;
        });

        // 系统消息
        b.route("api/Message/GetList", req -> {
            List<JsonObject> mine = rows("messages", "UserId", Backend.num(req.user(), "Id"));
            JsonArray all = new JsonArray();
            for (JsonObject m : sorted(mine, true)) {
                all.add(m);
            }
            return Backend.page(all, req.qi("PageIndex", 1), req.qi("PageSize", 10));
        });
        b.route("api/Message/Confirm", req -> {
            JsonObject me = req.user();
            JsonObject m = b.find("messages", "Id", req.qi("id", 0));
            if (m == null || Backend.num(m, "UserId") != Backend.num(me, "Id")) {
                throw new Backend.Fail("消息不存在");
            }
            if (Backend.num(m, "TypeId") == 1 && !m.get("Read").getAsBoolean() && Backend.num(m, "SendEnterId") > 0) {
                // 接受企业的邀请：成为该企业的经纪人
                me.addProperty("EnterpriseId", Backend.num(m, "SendEnterId"));
                notify(b, Backend.num(m, "SendId"), "邀请已接受", nameOf(me) + "已接受您的邀请");
            }
            m.addProperty("Read", true);
            return null;
        });
        b.route("api/Message/GetUntreatedNum", req -> {
            int me = Backend.num(req.user(), "Id");
            JsonObject out = new JsonObject();
            int houses = 0;
            for (JsonObject h : rows("houses", "AgentId", me)) {
                houses += Backend.num(h, "AuditStatus") == 1 ? 1 : 0;
            }
            int sees = 0;
            for (JsonElement e : b.table("sees")) {
                JsonObject s = e.getAsJsonObject();
                if (Backend.num(s, "ProcessState") == 1 && (Backend.num(s, "UserId") == me
                        || Backend.num(s, "HostId") == me || Backend.num(s, "AgentId") == me)) {
                    sees++;
                }
            }
            out.addProperty("HouseNum", houses);
            out.addProperty("MsgNum", unread("messages", "UserId", me) + unread("chats", "ReceiveId", me));
            out.addProperty("HseeNum", sees);
            return out;
        });

        // 聊天
        b.route("api/Message/GetUnreadMsg", req -> {
            int me = Backend.num(req.user(), "Id");
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            Map<Integer, Integer> num = new LinkedHashMap<>();
            for (JsonObject c : sorted(b.table("chats"), true)) {
                int send = Backend.num(c, "SendId");
                int other = send == me ? Backend.num(c, "ReceiveId") : send;
                if (send != me && Backend.num(c, "ReceiveId") != me) {
                    continue;
                }
                if (!last.containsKey(other)) {
                    last.put(other, c);
                    num.put(other, 0);
                }
                if (send == other && !c.get("Read").getAsBoolean()) {
                    num.put(other, num.get(other) + 1);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
                JsonObject user = b.find("users", "Id", e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("Avatar", user == null ? "" : Backend.str(user, "Avatar"));
                row.addProperty("Name", user == null ? "" : nameOf(user));
                row.addProperty("Mobile", user == null ? "" : Backend.str(user, "Phone"));
                row.addProperty("Content", Backend.str(e.getValue(), "Content"));
                row.addProperty("CreateTime", Backend.str(e.getValue(), "CreateTime"));
                row.addProperty("SendId", Backend.num(e.getValue(), "SendId"));
                row.addProperty("ReceiveId", Backend.num(e.getValue(), "ReceiveId"));
                row.addProperty("Num", num.get(e.getKey()));
                list.add(row);
            }
            JsonObject out = new JsonObject();
            out.addProperty("SysMsgNum", unread("messages", "UserId", me));
            out.add("ChatList", list);
            return out;
        });
        b.route("api/Message/GetChatList", req -> {
            int me = Backend.num(req.user(), "Id");
            int other = req.qi("sendid", 0);
            List<JsonObject> talk = new ArrayList<>();
            for (JsonElement e : b.table("chats")) {
                JsonObject c = e.getAsJsonObject();
                int send = Backend.num(c, "SendId");
                int receive = Backend.num(c, "ReceiveId");
                if (send == me && receive == other || send == other && receive == me) {
                    talk.add(c);
                }
            }
            JsonArray all = new JsonArray();
            for (JsonObject c : sorted(talk, req.qi("SortType", 2) == 2)) {
                JsonObject row = c.deepCopy();
                JsonObject sender = b.find("users", "Id", Backend.num(c, "SendId"));
                row.addProperty("Avatar", sender == null ? "" : Backend.str(sender, "Avatar"));
                all.add(row);
            }
            JsonArray page = Backend.page(all, req.qi("PageIndex", 1), req.qi("PageSize", 20));
            for (JsonObject c : talk) {
                if (Backend.num(c, "ReceiveId") == me) {
                    c.addProperty("Read", true);
                }
            }
            return page;
        });
        b.route("api/Message/Send", req -> {
            JsonObject me = req.user();
            JsonObject body = req.body();
            String content = Backend.str(body, "Content");
            int receive = Backend.num(body, "ReceiveId");
            if (b.find("users", "Id", receive) == null || receive == Backend.num(me, "Id")) {
                throw new Backend.Fail("收件人不存在");
            }
            if (content == null || content.trim().isEmpty() || content.length() > 100) {
                throw new Backend.Fail("每次留言字数应在1—100字之间");
            }
            JsonObject c = new JsonObject();
            c.addProperty("Id", b.nextId("chats"));
            c.addProperty("SendId", Backend.num(me, "Id"));
            c.addProperty("ReceiveId", receive);
            c.addProperty("Content", content);
            c.addProperty("CreateTime", Backend.now());
            c.addProperty("Read", false);
            b.table("chats").add(c);
            return c;
        });
    }

    /** Adds a system message (TypeName is its heading, Title its text) for a user. */
    public static void notify(Backend b, int userId, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", b.nextId("messages"));
        m.addProperty("UserId", userId);
        m.addProperty("SendId", 0);
        m.addProperty("SendEnterId", 0);
        m.addProperty("TypeId", 2);
        m.addProperty("TypeName", title);
        m.addProperty("Title", content);
        m.addProperty("CreateTime", Backend.now());
        m.addProperty("Read", false);
        b.table("messages").add(m);
    }

    /** Checks the last code sent to phone for codeType and uses it up; Fail when it does not match. */
    public static void checkCode(Backend b, String phone, int codeType, String code) {
        JsonObject row = codeRow(b, phone, codeType);
        if (row == null || code == null || !code.equals(Backend.str(row, "Code"))) {
            throw new Backend.Fail("验证码错误");
        }
        b.table("smsCodes").remove(row);
    }

    private static JsonObject codeRow(Backend b, String phone, int codeType) {
        for (JsonElement e : b.table("smsCodes")) {
            JsonObject row = e.getAsJsonObject();
            if (Backend.str(row, "Phone").equals(phone) && Backend.num(row, "CodeType") == codeType) {
                return row;
            }
        }
        return null;
    }

    private JsonObject byPhone(String phone) {
        for (JsonElement e : b.table("users")) {
            if (Backend.str(e.getAsJsonObject(), "Phone").equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String newToken(String phone) {
        return Backend.md5(phone + System.nanoTime() + RANDOM.nextLong());
    }

    private static JsonObject login(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("Id", Backend.num(user, "Id"));
        out.addProperty("UserType", String.valueOf(Backend.num(user, "UserType")));
        out.addProperty("Nickname", Backend.str(user, "Nickname"));
        out.addProperty("Token", Backend.str(user, "Token"));
        out.addProperty("Avatar", Backend.str(user, "Avatar"));
        return out;
    }

    private static String nameOf(JsonObject user) {
        String name = Backend.str(user, "Realname");
        return name != null && !name.isEmpty() ? name : Backend.str(user, "Nickname");
    }

    /** SingleEdit / EditBaseInfo: the profile fields present in the body. */
    private Object edit(Backend.Req req) {
        JsonObject me = req.user();
        JsonObject body = req.body();
        if (body.has("Id") && Backend.num(body, "Id") != Backend.num(me, "Id")) {
            throw new Backend.Fail("无权修改该用户");
        }
        int n = 0;
        for (String f : new String[]{"Realname", "Nickname", "Birthday", "Signature", "Gender", "CityId"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) {
                me.add(f.equals("CityId") ? "CityCode" : f, body.get(f));
                n++;
            }
        }
        if (n == 0) {
            throw new Backend.Fail("没有要修改的内容");
        }
        return null;
    }

    private static String store(String dirtype, Multipart.Part part) {
        String name = part.fileName == null ? "" : part.fileName;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = (dirtype == null || dirtype.isEmpty() ? "File" : dirtype) + "_" + System.currentTimeMillis()
                + "_" + (FILES.size() + 1) + ext;
        FILES.put(path, part.data);
        return path;
    }

    private JsonObject latest() {
        JsonObject v = null;
        for (JsonElement e : b.table("appVersion")) {
            if (v == null || Integer.parseInt(Backend.str(e.getAsJsonObject(), "version")) > Integer.parseInt(Backend.str(v, "version"))) {
                v = e.getAsJsonObject();
            }
        }
        return v;
    }

    /** Adds or updates the user's certification application; it goes (back) to auditing. */
    private Object apply(Backend.Req req, String table, String nameField, boolean add) {
        int me = Backend.num(req.user(), "Id");
        JsonObject body = req.body();
        JsonObject row = b.find(table, "UserId", me);
        if (add && row != null) {
            throw new Backend.Fail("您已提交过认证申请");
        }
        if (!add && row == null) {
            throw new Backend.Fail("没有认证申请");
        }
        if (!add && Backend.num(row, "AuditResults") == 2) {
            throw new Backend.Fail("认证已通过，无需修改");
        }
        String name = body.has(nameField) ? Backend.str(body, nameField) : row == null ? null : Backend.str(row, nameField);
        if (name == null || name.trim().isEmpty()) {
            throw new Backend.Fail("请填写名称");
        }
        if (add) {
            row = new JsonObject();
            row.addProperty("Id", b.nextId(table));
            row.addProperty("UserId", me);
            row.addProperty("DataState", 1);
            row.addProperty("CreateTime", Backend.now());
            b.table(table).add(row);
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!FIXED.contains(e.getKey())) {
                row.add(e.getKey(), e.getValue());
            }
        }
        row.addProperty("AuditResults", 1);
        row.addProperty("RejectReason", "");
        return row.get("Id");
    }

    private Object myApply(Backend.Req req, String table) {
        JsonObject row = b.find(table, "UserId", Backend.num(req.user(), "Id"));
        if (row == null) {
            throw new Backend.Fail("没有认证申请");
        }
        return row;
    }

    private List<JsonObject> rows(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.table(table)) {
            if (Backend.num(e.getAsJsonObject(), field) == value) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private int unread(String table, String field, int userId) {
        int n = 0;
        for (JsonObject m : rows(table, field, userId)) {
            n += m.has("Read") && m.get("Read").getAsBoolean() ? 0 : 1;
        }
        return n;
    }

    /** Rows by CreateTime then Id, newest first when desc. */
    private static List<JsonObject> sorted(Iterable<?> rows, boolean desc) {
        List<JsonObject> out = new ArrayList<>();
        for (Object o : rows) {
            out.add(((JsonElement) o).getAsJsonObject());
        }
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> String.valueOf(Backend.str(o, "CreateTime")))
                .thenComparingInt(o -> Backend.num(o, "Id"));
        Collections.sort(out, desc ? order.reversed() : order);
        return out;
    }

    private static double number(JsonObject o, String field) {
        try {
            return Backend.dbl(o, field);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
