/*
 * Stand-in for the app's own backend (App.BASE_URL, paths under /service/) and for Baidu's place
 * search (/place/v2/search): neither can be reached here. One small HTTP server on the JDK's
 * com.sun.net.httpserver and fastjson, state in memory, seeded from seed.json on the classpath.
 * Answers are HTTP 200 with {"wh_code":60000,"message":...,"data":...}, or wh_code 60001 and the
 * reason when a request is refused. SMS is a device this server cannot reach: codes are random and
 * kept in its state ("sms"), where a test reads them. Uploads are served back at <base>files/<name>.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    private static final int OK = 60000, REFUSED = 60001, FAILED = 60500;
    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final String VIP = "会员", APK = "download/truckalliance.apk";
    private static final SerializerFeature[] OUT = {SerializerFeature.DisableCircularReferenceDetect,
            SerializerFeature.WriteMapNullValue};

    private interface Api {
        JSONObject run(JSONObject b);
    }

    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final String base;
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
        start(port);
        System.out.println("后台替身已启动: http://127.0.0.1:" + port + "/service/");
    }

    /** Binds 127.0.0.1:port and serves until the JVM ends. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(
                System.getProperty("truckalliance.api", "http://127.0.0.1:" + port + "/service/"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    private BackendServer(String base) {
        this.base = base;
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db = JSON.parseObject(text.replace("{files}", base + "files/"));
        for (Map.Entry<String, Object> image : db.getJSONObject("images").entrySet()) {
            files.put("files/" + image.getKey(), png((String) image.getValue()));
        }
        files.put(APK, apk());
        for (String table : db.getJSONObject("defaults").keySet()) {
            for (Object row : t(table)) {
                withDefaults(table, (JSONObject) row);
            }
        }
        JSONObject series = db.getJSONObject("postSeries");
        long start = System.currentTimeMillis() - series.getIntValue("count") * 60000L;
        for (int i = 1; i <= series.getIntValue("count"); i++) {
            add("posts", obj("iD", nextId++, "userID", series.get("userID"), "content", series.get("content"),
                    "title", String.format(series.getString("title"), i),
                    "createTime", time("yyyy-MM-dd HH:mm:ss", new Date(start + i * 60000L))));
        }
        db.put("sms", new JSONObject());
        db.put("sessions", new JSONObject());
        db.put("tokens", new JSONObject());
        routes();
    }

    // ---------------------------------------------------------------- the API, path by path

    private void routes() {
        // Login: SMS codes, register, log in, reset password.
        on("loginInterface/v1/getAuthCode", b -> {
            String phone = phone(b);
            boolean known = byPhone(phone) != null;
            need("2".equals(b.getString("type")) ? known : !known, known ? "该手机号已注册" : "该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            db.getJSONObject("sms").put(phone, obj("code", code, "expires", System.currentTimeMillis() + SMS_TTL));
            return ok("验证码已发送，5分钟内有效", null);
        });
        on("loginInterface/v1/phoneVerifyCode", b -> {
            JSONObject sms = db.getJSONObject("sms").getJSONObject(s(b, "phone"));
            need(sms != null, "请先获取验证码");
            need(sms.getLongValue("expires") > System.currentTimeMillis(), "验证码已过期，请重新获取");
            need(sms.getString("code").equals(s(b, "code")), "验证码错误");
            db.getJSONObject("sms").remove(s(b, "phone"));
            return ok("验证成功", null);
        });
        on("loginInterface/v1/register", b -> {
            String phone = phone(b);
            need(byPhone(phone) == null, "该手机号已注册");
            need(!s(b, "password").isEmpty(), "请输入密码");
            JSONObject user = add("users", obj("iD", nextId++, "phone", phone, "passWord", s(b, "password"),
                    "createTime", now()));
            return ok("注册成功", session(user));
        });
        on("loginInterface/v1/login", b -> {
            JSONObject user = need(byPhone(s(b, "phone")), "该手机号未注册");
            need(user.getString("passWord").equals(s(b, "password")), "密码错误");
            return ok("登录成功", session(user));
        });
        on("loginInterface/v1/resetPwd", b -> {
            JSONObject user = need(byPhone(s(b, "phone")), "该手机号未注册");
            need(!s(b, "password").isEmpty(), "请输入密码");
            user.put("passWord", s(b, "password"));
            return ok("密码修改成功", null);
        });

        // The user and the personal center.
        on("userInterface/v1/getUserInfo", b -> {
            // No user (none, or a visitor's 0) is refused; an id it does not hold answers no data,
            // which the member profile and the member list take for a user the backend does not know.
            need(!s(b, "userID").matches("0?"), "用户不存在，请重新登录");
            JSONObject user = row("users", b.get("userID"));
            return ok(user == null ? "用户不存在" : "获取成功", user);
        });
        on("userInterface/v1/changePersonInfo", b -> {
            JSONObject user = user(b);
            String[][] fields = {{"imgUrl", "imageUrl"}, {"age", "age"}, {"sex", "sex"}, {"name", "name"}};
            boolean changed = false;
            for (String[] field : fields) {
                if (b.containsKey(field[0])) {
                    need(!s(b, field[0]).isEmpty(), "修改内容不能为空");
                    user.put(field[1], s(b, field[0]));
                    changed = true;
                }
            }
            need(changed, "没有要修改的信息");
            return ok("修改成功", null);
        });
        on("userInterface/v1/upload", b -> {
            byte[] data = (byte[]) b.get("file");
            need(data != null && data.length > 0, "请选择要上传的图片");
            long id = nextId++;
            Matcher ext = Pattern.compile("(\\.\\w+)$").matcher(s(b, "fileName"));
            String name = id + (ext.find() ? ext.group(1) : ".jpg");
            files.put("files/" + name, data);
            return ok("上传成功", add("uploads", obj("iD", id, "url", base + "files/" + name)));
        });
        on("userInterface/v1/changeUserPhone", b -> {
            JSONObject user = user(b);
            String phone = phone(b);
            need(byPhone(phone) == null, "该手机号已被使用");
            user.put("phone", phone);
            return ok("手机号修改成功", null);
        });
        on("userInterface/v1/myCertificationInfo", b -> {
            JSONObject user = user(b);
            return ok("获取成功", obj("IDCardInfo", certification(user, 0), "DriverCardInfo", certification(user, 1)));
        });
        on("userInterface/v1/driverCardCertification", b -> {
            JSONObject user = user(b);
            int type = b.getIntValue("type");
            need(type == 0 || type == 1, "认证类型有误");
            String status = type == 0 ? "iDCardCerf" : "driverCardCerf";
            need(user.getIntValue(status) != 1, "认证信息审核中，请耐心等待");
            need(user.getIntValue(status) != 2, "认证已通过，无需重复提交");
            need(!s(b, "name").isEmpty() && !s(b, "cardNum").isEmpty(), "请填写姓名和证件号码");
            need(row("uploads", b.get("cardPicID")) != null && row("uploads", b.get("cardBackPicID")) != null,
                    "请上传证件的正反面照片");
            t("certifications").removeIf(c -> eq(((JSONObject) c).get("userID"), user.get("iD"))
                    && ((JSONObject) c).getIntValue("type") == type);
            t("certifications").add(obj("userID", user.get("iD"), "type", type, "certification_Name", s(b, "name"),
                    type == 0 ? "certification_IDCard" : "certification_DriverCardID", s(b, "cardNum"),
                    "certification_Description", "", "cardPicID", b.get("cardPicID"),
                    "cardBackPicID", b.get("cardBackPicID"), "createTime", now()));
            user.put(status, 1);
            return ok("提交成功，请等待审核", null);
        });
        on("userInterface/v1/myNotice", b -> ok("获取成功", page(newest(mine("myNotices", user(b))), b)));
        on("userInterface/v1/payRecord", b -> ok("获取成功", page(newest(mine("payRecords", user(b))), b)));
        on("userInterface/v1/payRecordDetil", b -> {
            JSONObject record = need(row("payRecords", b.get("payID")), "账单不存在").clone();
            record.put("student", userView(record.get("userID")));
            return ok("获取成功", record);
        });
        on("userInterface/v1/feedback", b -> {
            JSONObject user = user(b);
            need(!s(b, "message").isEmpty(), "请输入反馈内容");
            add("feedbacks", obj("iD", nextId++, "userID", user.get("iD"), "message", s(b, "message"), "createTime", now()));
            return ok("感谢您的反馈，我们会尽快处理", null);
        });
        on("userInterface/v1/report", b -> {
            JSONObject user = user(b);
            need(row("users", b.get("reportUserID")) != null, "被举报的用户不存在");
            need(!s(b, "content").isEmpty(), "请填写举报内容");
            add("reports", obj("iD", nextId++, "userID", user.get("iD"), "reportUserID", b.getLong("reportUserID"),
                    "content", s(b, "content"), "createTime", now()));
            return ok("举报成功，我们会尽快核实", null);
        });
        on("userInterface/v2/getCustomService", b -> {
            String user = user(b).getString("iD");
            JSONObject sessions = db.getJSONObject("sessions");
            need(!t("agents").isEmpty(), "暂无在线客服，请稍后再试");
            if (!sessions.containsKey(user)) {
                sessions.put(user, t("agents").stream().min(Comparator.comparingLong(agent -> sessions.values()
                        .stream().filter(a -> eq(a, agent)).count())).get());
            }
            JSONObject agent = row("users", sessions.get(user));
            return ok("已为您接通客服", obj("iD", agent.get("iD"), "name", agent.get("name")));
        });
        on("userInterface/v2/endCustomService", b -> {
            String user = user(b).getString("iD");
            need(t("agents").stream().anyMatch(a -> eq(a, b.get("adminID"))), "客服不存在");
            db.getJSONObject("sessions").remove(user);
            return ok("本次服务已结束", null);
        });

        // Home page, regions, app version.
        on("indexInterface/v1/banner", b -> ok("获取成功", t("banners")));
        on("indexInterface/v1/getDepartmentList", b -> {
            List<JSONObject> rooms = rows("departments", d -> !b.containsKey("regionPID")
                    || eq(d.get("department_RegionPID"), b.get("regionPID"))
                    || eq(d.get("department_RegionID"), b.get("regionPID")));
            rooms.sort(Comparator.comparingInt((JSONObject d) -> d.getIntValue("department_Number")).reversed());
            JSONObject data = page(views(rooms, this::departmentView), b);
            String name = s(b, "departmentName");
            data.put("localDepartment", views(rows("departments", d -> !name.isEmpty()
                    && name.equals(d.getString("department_Name"))), this::departmentView));
            return ok("获取成功", data);
        });
        on("indexInterface/v1/appVersion", b -> {
            JSONObject version = db.getJSONObject("version").clone();
            version.put("versionFilepath", base + APK);
            return ok("获取成功", version);
        });
        on("regionInterface/v1/getRegionList", b ->
                ok("获取成功", page(rows("regions", r -> eq(r.get("parentID"), b.get("parentID"))), b)));

        // News and consult.
        on("newsInterface/v1/newsType", b ->
                ok("获取成功", new JSONArray(new ArrayList<>(rows("newsTypes",
                        n -> eq(n.get("type_Type"), b.get("type")))))));
        on("newsInterface/v1/getNewsList", b -> ok("获取成功", page(newest(rows("news",
                n -> eq(n.get("type"), b.get("type")) && eq(n.get("newsType"), b.get("newsType")))), b)));
        on("newsInterface/v2/getInformationList", b -> ok("获取成功", page(posts(
                p -> eq(p.get("informationType"), b.get("informationType")), b, false), b)));

        // Forum: lists, detail, comments, likes, own posts.
        on("forumInterface/v1/getNoteList", b ->
                ok("获取成功", page(posts(p -> p.getIntValue("informationType") == 0, b,
                        b.getIntValue("hotOrNew") == 0), b)));
        on("forumInterface/v1/mySendForum", b -> {
            JSONObject user = user(b);
            return ok("获取成功", page(posts(p -> eq(p.get("userID"), user.get("iD")), b, false), b));
        });
        on("forumInterface/v1/forumDetails", b -> {
            JSONObject post = need(row("posts", b.get("forumID")), "帖子不存在");
            post.put("readCount", post.getIntValue("readCount") + 1);
            return ok("浏览次数已更新", null);
        });
        on("forumInterface/v1/getCommentList", b ->
                ok("获取成功", page(views(newest(children(b.get("forumID"))), this::commentView), b)));
        on("forumInterface/v1/submitComment", b -> {
            JSONObject user = user(b);
            int type = b.getIntValue("type");
            need(row(type == 0 ? "posts" : "comments", b.get("forumID")) != null, type == 0 ? "帖子不存在" : "评论不存在");
            need(!s(b, "content").isEmpty(), "评论内容不能为空");
            JSONObject comment = add("comments", obj("iD", nextId++, "userID", user.get("iD"), "parentID",
                    b.getLong("forumID"), "type", type, "content", s(b, "content"), "createTime", now()));
            return ok("评论成功", obj("commentID", comment.get("iD")));
        });
        on("forumInterface/v1/submitLike", b -> {
            String like = user(b).get("iD") + ":" + need(row("posts", b.get("forumID")), "帖子不存在").get("iD");
            need(!t("likes").contains(like), "您已经赞过了");
            t("likes").add(like);
            return ok("点赞成功", null);
        });
        on("forumInterface/v1/submitDislike", b -> {
            String like = user(b).get("iD") + ":" + need(row("posts", b.get("forumID")), "帖子不存在").get("iD");
            need(t("likes").remove(like), "您还没有点赞");
            return ok("已取消点赞", null);
        });
        on("forumInterface/v1/sendTop", b -> {
            JSONObject post = own(b);
            need(post.getIntValue("isTop") != 1, "该帖子已置顶");
            String month = time("yyyy-MM", new Date());
            need(rows("tops", top -> eq(top.get("userID"), post.get("userID")) && month.equals(top.getString("month")))
                    .size() < 3, "您当月的置顶次数（3次）已用完");
            add("tops", obj("userID", post.get("userID"), "forumID", post.get("iD"), "month", month));
            post.put("isTop", 1);
            return ok("置顶成功", null);
        });
        on("forumInterface/v1/deleteForum", b -> {
            t("posts").remove(own(b));
            return ok("删除成功", null);
        });
        on("forumInterface/v1/myReply", b -> {
            JSONObject user = user(b);
            return ok("获取成功", page(views(newest(rows("comments", c -> eq(c.get("userID"), user.get("iD")))),
                    this::commentView), b));
        });
        on("forumInterface/v1/replyMe", b -> {
            JSONObject user = user(b);
            return ok("获取成功", page(views(newest(rows("comments", c -> !eq(c.get("userID"), user.get("iD"))
                    && parent(c) != null && eq(parent(c).get("userID"), user.get("iD")))), this::commentView), b));
        });
        on("forumInterface/v1/sendForum", b -> {
            JSONObject user = user(b);
            need(user.getIntValue("iDCardCerf") == 2 && user.getIntValue("driverCardCerf") == 2, "请先完成身份证和驾驶证认证");
            int type = b.getIntValue("informationType");
            need(type == 0 || type != 27 && !rows("newsTypes", n -> n.getIntValue("type_Type") == 2
                    && n.getIntValue("type_Level") != 0 && n.getIntValue("type_ID") == type).isEmpty(), "咨询类型不存在");
            JSONArray pictures = new JSONArray();
            for (Object url : b.containsKey("pictures") ? b.getJSONArray("pictures") : new JSONArray()) {
                pictures.add(obj("url", url));
            }
            need(!s(b, "title").isEmpty(), "请输入标题");
            need(!s(b, "content").isEmpty() || !pictures.isEmpty(), "请输入内容或添加图片");
            JSONObject post = add("posts", obj("iD", nextId++, "userID", user.get("iD"), "title", s(b, "title"),
                    "content", s(b, "content"), "pictures", pictures, "informationType", type,
                    "contentType", type == 0 ? 31 : type, "createTime", now()));
            return ok("发布成功", obj("iD", post.get("iD")));
        });

        // Chat rooms (departments) and their notices.
        on("departmentInterface/v1/getDepartmentDetil", b -> {
            JSONObject room = department(b);
            JSONObject data = departmentView(room);
            List<JSONObject> peers = rows("departments",
                    d -> eq(d.get("department_RegionPID"), room.get("department_RegionPID")));
            data.put("rank", 1 + peers.stream().filter(d -> d.getIntValue("department_Number")
                    > room.getIntValue("department_Number")).count());
            List<JSONObject> notices = newest(rows("notices", n -> eq(n.get("departmentID"), room.get("department_ID"))));
            data.put("notice", notices.isEmpty() ? null : noticeView(notices.get(0)));
            return ok("获取成功", data);
        });
        on("departmentInterface/v1/muteAllUser", b -> {
            department(b).put("isMute", b.getIntValue("type") == 1 ? 1 : 0);
            return ok(b.getIntValue("type") == 1 ? "已开启全员禁言" : "已关闭全员禁言", null);
        });
        on("departmentInterface/v1/getDepartmentNoticeList", b -> {
            Object room = department(b).get("department_ID");
            return ok("获取成功", page(views(newest(rows("notices", n -> eq(n.get("departmentID"), room))),
                    this::noticeView), b));
        });
        on("departmentInterface/v1/sendDepartmentNotice", b -> {
            JSONObject user = user(b), room = department(b);
            need(eq(room.get("department_Founder"), user.get("iD")), "只有群主才能发布公告");
            need(!s(b, "title").isEmpty() && !s(b, "content").isEmpty(), "公告标题和内容不能为空");
            add("notices", obj("iD", nextId++, "departmentID", room.get("department_ID"), "userID", user.get("iD"),
                    "title", s(b, "title"), "content", s(b, "content"), "createTime", now() + ".0"));
            return ok("发布成功", null);
        });

        // WeChat Pay: the prepay order, and the payment notice WeChat's server would send.
        on("payInterface/v1/wxPrepay", b -> {
            JSONObject user = user(b);
            JSONObject attach;
            try {
                attach = JSON.parseObject(s(b, "attach"));
            } catch (JSONException e) {
                attach = null;
            }
            need(attach != null && eq(attach.get("uid"), user.get("iD"))
                    && (attach.getIntValue("level") == 1 || attach.getIntValue("level") == 2), "订单信息有误");
            need(b.getIntValue("totalFee") > 0 && b.getIntValue("totalFee") == attach.getIntValue("pir") * 100, "订单金额有误");
            JSONObject wechat = db.getJSONObject("wechat");
            String prepayId = "wx" + time("yyyyMMddHHmmss", new Date()) + hex(5);
            add("orders", obj("prepayid", prepayId, "userID", user.get("iD"), "totalFee", b.getIntValue("totalFee"),
                    "attach", s(b, "attach"), "paid", false, "createTime", now()));
            Map<String, Object> pay = new TreeMap<>();
            pay.put("appid", wechat.get("appid"));
            pay.put("partnerid", wechat.get("partnerid"));
            pay.put("prepayid", prepayId);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", hex(16));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String signed = pay.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("&"));
            pay.put("sign", md5(signed + "&key=" + wechat.get("key")).toUpperCase());
            return ok("下单成功", new JSONObject(pay));
        });
        on("payInterface/v1/wxNotify", b -> {
            JSONObject order = need(rows("orders", o -> o.getString("prepayid").equals(s(b, "prepayid"))).stream()
                    .findFirst().orElse(null), "订单不存在");
            need(!order.getBooleanValue("paid"), "订单已支付");
            order.put("paid", true);
            JSONObject attach = JSON.parseObject(order.getString("attach"));
            JSONObject user = row("users", order.get("userID"));
            Calendar end = Calendar.getInstance();
            String oldEnd = user.getString("vIPEndTime");
            if (VIP.equals(user.getString("isVIP")) && oldEnd.compareTo(time("yyyy-MM-dd", new Date())) > 0) {
                end.setTime(date(oldEnd));
            }
            end.add(Calendar.MONTH, Math.max(1, attach.getIntValue("days")));
            int level = attach.getIntValue("level");
            user.put("isVIP", VIP);
            user.put("vIPLevel", level);
            user.put("vIPEndTime", time("yyyy-MM-dd", end.getTime()));
            String reason = level == 2 ? "购买卡联会至尊会员" : "购买卡联会会员";
            int fee = order.getIntValue("totalFee");
            JSONObject record = add("payRecords", obj("iD", nextId++, "userID", user.get("iD"),
                    "money", String.format("%.2f", fee / 100.0), "payReason", reason, "createTime", now()));
            add("myNotices", obj("iD", nextId++, "userID", user.get("iD"), "title", "支付成功",
                    "content", "您已成功" + reason + "，有效期至" + user.getString("vIPEndTime") + "。",
                    "price", String.valueOf(fee / 100), "voteID", record.get("iD"), "createTime", now()));
            return ok("支付成功", null);
        });
    }

    /** Baidu's place search: matching places within the radius of "lat,lng", nearest first. */
    private JSONObject placeSearch(JSONObject q) {
        // Baidu's place search requires an ak key and refuses requests without a valid one; this
        // stub reads no ak and answers any request.
        String query = s(q, "query");
        double lat, lng;
        try {
            String[] at = s(q, "location").split(",");
            lat = Double.parseDouble(at[0]);
            lng = Double.parseDouble(at[1]);
        } catch (RuntimeException e) {
            return obj("status", 2, "message", "参数错误：location格式应为“纬度,经度”");
        }
        if (query.isEmpty()) {
            return obj("status", 2, "message", "参数错误：query不能为空");
        }
        int radius = q.containsKey("radius") ? q.getIntValue("radius") : 1000;
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject place : rows("places", p -> p.getString("name").contains(query)
                || p.getString("tag").contains(query))) {
            JSONObject at = place.getJSONObject("location");
            double distance = metres(lat, lng, at.getDoubleValue("lat"), at.getDoubleValue("lng"));
            if (distance <= radius) {
                JSONObject hit = place.clone();
                hit.put("distance", Math.round(distance));
                hits.add(hit);
            }
        }
        hits.sort(Comparator.comparingLong(h -> h.getLongValue("distance")));
        JSONObject paging = obj("page", q.getIntValue("page_num") + 1,
                "pageSize", q.containsKey("page_size") ? q.getIntValue("page_size") : 10);
        return obj("status", 0, "message", "ok", "total", hits.size(), "results", page(hits, paging).get("rows"));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- rows as the app reads them

    private JSONObject userView(Object id) {
        JSONObject user = row("users", id);
        if (user == null) {
            return null;
        }
        JSONObject view = user.clone();
        view.remove("passWord");
        return view;
    }

    private JSONObject session(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        db.getJSONObject("tokens").put(token, user.get("iD"));
        return obj("token", token, "user", userView(user.get("iD")));
    }

    /** A post with its author, counts, and isLike for the user who asks. */
    private JSONObject postView(JSONObject post, Object userId) {
        JSONObject view = post.clone();
        String likeKey = ":" + post.get("iD");
        view.put("student", userView(post.get("userID")));
        view.put("like", t("likes").stream().filter(l -> ((String) l).endsWith(likeKey)).count());
        view.put("isLike", t("likes").contains(userId + likeKey) ? 1 : 0);
        view.put("commentCount", children(post.get("iD")).size());
        return view;
    }

    /** Pinned first; then by likes and comments (hot) or newest first. */
    private List<JSONObject> posts(Predicate<JSONObject> which, JSONObject b, boolean hot) {
        List<JSONObject> rows = views(rows("posts", which), p -> postView(p, b.get("userID")));
        Comparator<JSONObject> order = Comparator.comparingInt(p -> -p.getIntValue("isTop"));
        if (hot) {
            order = order.thenComparingInt(p -> -p.getIntValue("like") - p.getIntValue("commentCount"));
        }
        rows.sort(order.thenComparingLong(p -> -p.getLongValue("iD")));
        return rows;
    }

    /** A comment or reply, with the post (notice) or comment it answers and its author. */
    private JSONObject commentView(JSONObject comment) {
        JSONObject view = comment.clone(), author = userView(comment.get("userID")), parent = parent(comment);
        boolean onPost = comment.getIntValue("type") == 0;
        view.put("student", author);
        view.put("userName", author == null ? "" : author.getString("name"));
        view.put("userImage", author == null ? "" : author.getString("imageUrl"));
        view.put("time", comment.getString("createTime").substring(0, 16));
        view.put("childCommentCount", children(comment.get("iD")).size());
        view.put("notice", onPost && parent != null ? obj("iD", parent.get("iD"), "title", parent.get("title")) : null);
        view.put("comment", !onPost && parent != null ? obj("iD", parent.get("iD"), "content", parent.get("content")) : null);
        return view;
    }

    private JSONObject parent(JSONObject comment) {
        return row(comment.getIntValue("type") == 0 ? "posts" : "comments", comment.get("parentID"));
    }

    private List<JSONObject> children(Object id) {
        return rows("comments", c -> eq(c.get("parentID"), id));
    }

    /** A department with its founder. */
    private JSONObject departmentView(JSONObject department) {
        JSONObject view = department.clone();
        view.put("founderInfo", userView(department.get("department_Founder")));
        return view;
    }

    private JSONObject noticeView(JSONObject notice) {
        JSONObject view = notice.clone();
        view.put("student", userView(notice.get("userID")));
        return view;
    }

    private JSONObject certification(JSONObject user, int type) {
        List<JSONObject> found = rows("certifications",
                c -> eq(c.get("userID"), user.get("iD")) && c.getIntValue("type") == type);
        if (found.isEmpty()) {
            return null;
        }
        JSONObject view = found.get(0).clone();
        view.put("student", obj("iDCardCerf", user.get("iDCardCerf"), "driverCardCerf", user.get("driverCardCerf")));
        return view;
    }

    // ---------------------------------------------------------------- lookups and checks

    private JSONObject user(JSONObject b) {
        return need(row("users", b.get("userID")), "用户不存在，请重新登录");
    }

    private JSONObject department(JSONObject b) {
        return need(row("departments", b.get("departmentID"), "department_ID"), "聊天室不存在");
    }

    /** The post named by forumID, when it belongs to userID. */
    private JSONObject own(JSONObject b) {
        JSONObject post = need(row("posts", b.get("forumID")), "帖子不存在");
        need(eq(post.get("userID"), user(b).get("iD")), "只能操作自己的帖子");
        return post;
    }

    private JSONObject byPhone(String phone) {
        return row("users", phone, "phone");
    }

    private static String phone(JSONObject b) {
        need(s(b, "phone").matches("1\\d{10}"), "请输入正确的手机号");
        return s(b, "phone");
    }

    private List<JSONObject> mine(String table, JSONObject user) {
        return rows(table, r -> eq(r.get("userID"), user.get("iD")));
    }

    private static <T> T need(T value, String refusal) {
        need(value != null, refusal);
        return value;
    }

    private static void need(boolean condition, String refusal) {
        if (!condition) {
            throw new Refused(refusal);
        }
    }

    // ---------------------------------------------------------------- tables

    private JSONArray t(String table) {
        if (!db.containsKey(table)) {
            db.put(table, new JSONArray());
        }
        return db.getJSONArray(table);
    }

    private JSONObject withDefaults(String table, JSONObject row) {
        JSONObject defaults = db.getJSONObject("defaults").getJSONObject(table);
        if (defaults != null) {
            defaults.forEach(row::putIfAbsent);
        }
        return row;
    }

    private JSONObject add(String table, JSONObject row) {
        t(table).add(withDefaults(table, row));
        return row;
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> which) {
        return t(table).stream().map(r -> (JSONObject) r).filter(which).collect(Collectors.toList());
    }

    private JSONObject row(String table, Object id) {
        return row(table, id, "iD");
    }

    private JSONObject row(String table, Object value, String key) {
        return rows(table, r -> value != null && eq(r.get(key), value)).stream().findFirst().orElse(null);
    }

    private static List<JSONObject> views(List<JSONObject> rows, Function<JSONObject, JSONObject> view) {
        return rows.stream().map(view).collect(Collectors.toList());
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject r) -> r.getString("createTime"))
                .thenComparingLong(r -> r.getLongValue("iD")).reversed());
        return rows;
    }

    /** page counts from 1; a page past the end has no rows. */
    private static JSONObject page(List<JSONObject> rows, JSONObject b) {
        int page = Math.max(1, b.getIntValue("page"));
        int size = b.getIntValue("pageSize") > 0 ? b.getIntValue("pageSize") : 20;
        int from = (int) Math.min((long) (page - 1) * size, rows.size());
        return obj("rows", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())))));
    }

    private static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static String s(JSONObject b, String key) {
        String value = b.getString(key);
        return value == null ? "" : value.trim();
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String message, Object data) {
        return obj("wh_code", OK, "message", message, "data", data);
    }

    // ---------------------------------------------------------------- HTTP

    private void on(String path, Api api) {
        routes.put(path, api);
    }

    /** Runs one API path (relative to App.BASE_URL) on a parsed body; null for an unknown path. */
    public synchronized String call(String path, JSONObject body) {
        Api api = routes.get(path);
        if (api == null) {
            return null;
        }
        JSONObject answer;
        try {
            answer = api.run(body);
        } catch (Refused e) {
            answer = obj("wh_code", REFUSED, "message", e.getMessage(), "data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = obj("wh_code", FAILED, "message", "服务器内部错误", "data", null);
        }
        return JSON.toJSONString(answer, OUT);
    }

    public String call(String path, String body) {
        return call(path, body == null || body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
    }

    /** One table of the state as JSON text (users, sms, orders, reports, posts, ...). */
    public synchronized String table(String name) {
        return JSON.toJSONString(db.get(name), OUT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), type = "application/json;charset=UTF-8", answer = null;
        byte[] out = null;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject params = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/place/v2/search")) {
                synchronized (this) {
                    answer = JSON.toJSONString(placeSearch(params), OUT);
                }
            } else if (path.startsWith("/service/")) {
                path = path.substring("/service/".length());
                synchronized (this) {
                    out = files.get(path);
                }
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (out == null) {
                    type = "application/json;charset=UTF-8";
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        multipart(body, contentType, params);
                    } else if (body.length > 0) {
                        params.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                    }
                    answer = call(path, params);
                }
            }
        } catch (JSONException e) {
            answer = JSON.toJSONString(obj("wh_code", REFUSED, "message", "请求格式错误", "data", null), OUT);
        }
        int status = out != null || answer != null ? 200 : 404;
        if (out == null) {
            out = (answer != null ? answer : "{\"message\":\"接口不存在\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static JSONObject query(String raw) throws IOException {
        JSONObject params = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    /** Puts the multipart part named "file" into params as "file" (bytes) and "fileName". */
    private static void multipart(byte[] body, String contentType, JSONObject params) {
        byte[] delimiter = ("\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, 0, Arrays.copyOfRange(delimiter, 2, delimiter.length));
        while (at >= 0) {
            int head = indexOf(body, at, "\r\n".getBytes()) + 2, data = indexOf(body, head, "\r\n\r\n".getBytes()) + 4;
            int end = indexOf(body, data, delimiter);
            if (head < 2 || data < 4 || end < 0) {
                return;
            }
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*[;\\s]name=\"file\".*")) {
                params.put("file", Arrays.copyOfRange(body, data, end));
                params.put("fileName", headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
                return;
            }
            at = end + 2;
        }
    }

    private static int indexOf(byte[] hay, int from, byte[] needle) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- small helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String now() {
        return time("yyyy-MM-dd HH:mm:ss", new Date());
    }

    private static String time(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    private static Date date(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16 x 16 PNG of one colour ("RRGGBB"). */
    private static byte[] png(String colour) {
        int rgb = Integer.parseInt(colour, 16), side = 16;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < side; y++) {
                z.write(0);
                for (int x = 0; x < side; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            z.finish();
            DataOutputStream out = new DataOutputStream(file);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) side, 0, 0, 0, (byte) side, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** The APK the update dialog downloads: a zip like any APK, carrying only a note. */
    private static byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\n".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
