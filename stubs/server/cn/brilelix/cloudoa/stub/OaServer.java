// Stand-in OA server for tests and runs: HTTP, sessions, routing and every endpoint but the documents.
package cn.brilelix.cloudoa.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A small working OA server on 127.0.0.1 (free port). Its state is a JSON document (stubs/seed.json or
 * any file) held in memory; every reply is {status, desc, data} computed from that state, the session
 * user and the request. Parameters come from the form body and the query string (the query wins).
 */
public class OaServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String COOKIE = "OASESSION";

    final JsonObject db;
    final Workflow workflow;
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer http;
    private int seq;

    /** A logged-in user and the organ (部门) the user currently works in. */
    static final class Session {
        final JsonObject user;
        int organId;

        Session(JsonObject user, int organId) {
            this.user = user;
            this.organId = organId;
        }
    }

    /** One request: merged parameters and the session (null when not logged in). */
    static final class Req {
        final Map<String, String> params;
        final Session session;

        Req(Map<String, String> params, Session session) {
            this.params = params;
            this.session = session;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int me() {
            return i(session.user, "userId");
        }
    }

    OaServer(JsonObject db) {
        this.db = db;
        this.seq = maxId(db) + 1;
        this.workflow = new Workflow(this);
    }

    /** Starts on stubs/seed.json under the working dir. */
    public static OaServer start() {
        return start(new File("stubs/seed.json"));
    }

    public static OaServer start(File data) {
        try {
            OaServer s = new OaServer(JsonParser.parseString(
                    new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Manual run: optional data file argument; prints the base address and serves until killed. */
    public static void main(String[] args) {
        OaServer s = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(s.base());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // From the raw request target: java.net.URI reads a leading "//x" as an authority.
            String target = ex.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(path.substring(7), "UTF-8"));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form(p, mark < 0 ? null : target.substring(mark + 1));
            JsonObject reply;
            try {
                reply = route(ex, path, new Req(p, sessions.get(cookie(ex))));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail("服务器错误：" + e);
            }
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(Map<String, String> p, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                if (!k.isEmpty()) {
                    p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            } catch (IllegalArgumentException malformed) {
                // a pair that is not form-encoded is left out
            }
        }
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Attachment bodies live in the data's "files" map, keyed by the attachments' filePath. */
    private void serveFile(HttpExchange ex, String filePath) throws IOException {
        JsonElement body = obj(db, "files").get(filePath);
        if (body == null || !body.isJsonPrimitive()) {
            send(ex, 404, "text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = filePath.endsWith(".txt") ? "text/plain;charset=UTF-8"
                : filePath.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, body.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(HttpExchange ex, String path, Req q) {
        if (path.equals("/mobile/checkLogin")) {
            return login(ex, q);
        }
        if (path.equals("/mobile/logout")) {
            return sessions.remove(cookie(ex)) == null ? fail("未登录") : ok(null);
        }
        if (q.session == null) {
            return fail("未登录");
        }
        switch (path) {
            case "/mobile":
                return action(q);
            case "/mobile/getAllPersons4CurrentUser":
                return organsOfUser(q);
            case "/mobile/switchOrgan":
                return switchOrgan(q);
            case "/mobile/notice/meetingReply":
                return replyNotice(q, true);
            case "/mobile/notice/otherReply":
                return replyNotice(q, false);
            case "/mobile/notice/personalForward":
                return forwardNotice(q);
            case "/treeNode/getNodes":
                return treeNodes(q);
            default:
                break;
        }
        for (String prefix : new String[]{"/mobile/document/process/", "/document/process/"}) {
            if (path.startsWith(prefix)) {
                return workflow.process(path.substring(prefix.length()), q);
            }
        }
        return fail("未知请求：" + path);
    }

    private JsonObject action(Req q) {
        String action = q.str("action");
        switch (action) {
            case "get_notice":
                return noticeCategories(q);
            case "get_notice_list":
                return noticeList(q);
            case "get_notice_show":
                return noticeShow(q);
            case "get_filedp_list":
                return inboxList(q);
            case "get_filedp_show":
                return inboxShow(q);
            case "get_send_filedp_show":
                return sentFileShow(q);
            case "forwardFile":
                return forwardFile(q);
            case "get_bbs_plate_list":
                return ok(arr(db, "plates"));
            case "get_bbs_list":
                return bbsList(q);
            case "save_post":
                return savePost(q);
            case "get_addressbook_groupList":
                return addressGroups(q);
            case "get_addressbook_contactList":
                return addressContacts(q);
            case "get_unit_person_list":
                return unitPersons(q);
            case "get_schedule_list":
                return ownList(q, "schedules", "startTime", false, "title", "startTime", "endTime");
            case "get_work_record_list":
                return ownList(q, "workRecords", "createDate", true, "title", "createDate");
            case "get_send_max_docnum":
                return ok(new JsonPrimitive(maxDocNum("send", q.str("organGenerationWordId")) + 1));
            case "get_recv_max_docnum":
                return ok(new JsonPrimitive(maxDocNum("recv", q.str("docTypeId")) + 1));
            case "get_document_todo":
            case "get_document_received":
            case "get_document_sent":
            case "get_document_show":
                return workflow.action(action, q);
            default:
                return fail("未知操作：" + action);
        }
    }

    // ---------------------------------------------------------------- session and organs

    private JsonObject login(HttpExchange ex, Req q) {
        JsonObject u = find(arr(db, "users"), "uid", q.str("uid"));
        if (u == null || !s(u, "password").equals(q.params.getOrDefault("password", ""))) {
            return fail("用户名或密码错误");
        }
        Session session = new Session(u, arr(u, "organIds").get(0).getAsInt());
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, session);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        return ok(person(session));
    }

    /** The login reply's data: the person in the session's organ, and where attachments are served. */
    private JsonObject person(Session session) {
        JsonObject o = organ(session.organId);
        return obj("personName", s(session.user, "personName"),
                "organId", String.valueOf(session.organId), "organName", s(o, "name"),
                "unitId", String.valueOf(i(o, "unitId")),
                "downLoadIp", base() + "/files");
    }

    private JsonObject organsOfUser(Req q) {
        JsonArray data = new JsonArray();
        for (JsonElement id : arr(q.session.user, "organIds")) {
            JsonObject o = organ(id.getAsInt());
            data.add(obj("organId", id.getAsInt(), "organName", s(o, "name")));
        }
        return ok(data);
    }

    private JsonObject switchOrgan(Req q) {
        int organId = q.num("organId");
        if (!ints(arr(q.session.user, "organIds")).contains(organId)) {
            return fail("不能切换到该部门");
        }
        q.session.organId = organId;
        return ok(person(q.session));
    }

    JsonObject organ(int organId) {
        JsonObject o = find(arr(db, "organs"), "organId", String.valueOf(organId));
        return o == null ? new JsonObject() : o;
    }

    JsonObject unit(int unitId) {
        JsonObject u = find(arr(db, "units"), "unitId", String.valueOf(unitId));
        return u == null ? new JsonObject() : u;
    }

    JsonObject user(int userId) {
        return find(arr(db, "users"), "userId", String.valueOf(userId));
    }

    String personName(int userId) {
        JsonObject u = user(userId);
        return u == null ? "" : s(u, "personName");
    }

    int unitOfSession(Session session) {
        return i(organ(session.organId), "unitId");
    }

    /** A person as the selectors, the workflow and the receivers lists see one. */
    JsonObject personNode(JsonObject u, int organId) {
        JsonObject o = organ(organId);
        int uid = i(u, "userId");
        return obj("id", "PersonEO" + uid, "type", "Person", "name", s(u, "personName"),
                "personName", s(u, "personName"), "userId", uid,
                "organId", organId, "organName", s(o, "name"), "unitId", i(o, "unitId"),
                "unitName", s(unit(i(o, "unitId")), "name"), "mobile", s(u, "mobile"), "checked", false);
    }

    JsonObject personNode(int userId) {
        JsonObject u = user(userId);
        return u == null ? null : personNode(u, arr(u, "organIds").get(0).getAsInt());
    }

    private JsonObject organNode(int id, String name, int unitId) {
        return obj("id", "OrganEO" + id, "type", "Organ", "name", name, "organId", id, "organName", name,
                "unitId", unitId, "unitName", s(unit(unitId), "name"), "checked", false);
    }

    /** Users of an organ and of the organs below it, or of every organ of a unit. */
    List<Integer> members(int id) {
        Set<Integer> organs = new LinkedHashSet<>();
        for (JsonObject o : objs(arr(db, "organs"))) {
            if (i(o, "organId") == id || i(o, "unitId") == id) {
                organs.add(i(o, "organId"));
            }
        }
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject o : objs(arr(db, "organs"))) {
                grew |= organs.contains(i(o, "parentId")) && organs.add(i(o, "organId"));
            }
        }
        List<Integer> users = new ArrayList<>();
        for (JsonObject u : objs(arr(db, "users"))) {
            for (int organId : ints(arr(u, "organIds"))) {
                if (organs.contains(organId) && !users.contains(i(u, "userId"))) {
                    users.add(i(u, "userId"));
                }
            }
        }
        return users;
    }

    /**
     * The user ids named by a receivers list (JSON array text): people by id "PersonEO<n>" or userId,
     * organs (all their people) by id "OrganEO<n>".
     */
    List<Integer> receivers(String json) {
        Set<Integer> ids = new LinkedHashSet<>();
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
        if (!parsed.isJsonArray()) {
            return new ArrayList<>();
        }
        for (JsonObject r : objs(parsed.getAsJsonArray())) {
            String id = s(r, "id");
            if (id.startsWith("PersonEO")) {
                ids.add(toInt(id.substring(8)));
            } else if (id.startsWith("OrganEO")) {
                ids.addAll(members(toInt(id.substring(7))));
            } else if (i(r, "userId") > 0) {
                ids.add(i(r, "userId"));
            }
        }
        List<Integer> known = new ArrayList<>();
        for (int id : ids) {
            if (user(id) != null) {
                known.add(id);
            }
        }
        return known;
    }

    /**
     * scope 1: the organs of parentId's unit (default the user's unit). scope 0: the units when parentId
     * is empty; under a unit its top organs; under an organ its child organs and its people.
     */
    private JsonObject treeNodes(Req q) {
        int parentId = q.num("parentId");
        JsonArray data = new JsonArray();
        if (q.num("scope") == 1) {
            int unitId = parentId > 0 ? parentId : unitOfSession(q.session);
            for (JsonObject o : objs(arr(db, "organs"))) {
                if (i(o, "unitId") == unitId) {
                    data.add(organNode(i(o, "organId"), s(o, "name"), unitId));
                }
            }
        } else if (parentId <= 0) {
            for (JsonObject u : objs(arr(db, "units"))) {
                data.add(organNode(i(u, "unitId"), s(u, "name"), i(u, "unitId")));
            }
        } else {
            boolean isUnit = find(arr(db, "units"), "unitId", String.valueOf(parentId)) != null;
            for (JsonObject o : objs(arr(db, "organs"))) {
                if (isUnit ? i(o, "unitId") == parentId && i(o, "parentId") == 0 : i(o, "parentId") == parentId) {
                    data.add(organNode(i(o, "organId"), s(o, "name"), i(o, "unitId")));
                }
            }
            for (JsonObject u : objs(arr(db, "users"))) {
                if (!isUnit && ints(arr(u, "organIds")).contains(parentId)) {
                    data.add(personNode(u, parentId));
                }
            }
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- notices and announcements

    private boolean isNoticeCode(String code) {
        return code.startsWith("Notice_");
    }

    /** [notice, receiver entry] pairs of this user for a Notice_* code, newest first. */
    private List<JsonObject[]> received(Req q, String code) {
        List<JsonObject[]> pairs = new ArrayList<>();
        for (JsonObject n : objs(arr(db, "notices"))) {
            for (JsonObject r : objs(arr(n, "receivers"))) {
                if (code.equals("Notice_personal") ? i(r, "userId") == q.me()
                        : code.equals("Notice_unit") && i(r, "organId") == q.session.organId && i(r, "userId") == 0) {
                    pairs.add(new JsonObject[]{n, r});
                }
            }
        }
        pairs.sort(Comparator.comparing((JsonObject[] nr) -> s(nr[0], "createDate")).reversed());
        return pairs;
    }

    private List<JsonObject> announcements(String code) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objs(arr(db, "announcements"))) {
            if (code.equals(s(a, "code"))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> s(a, "createDate")).reversed());
        return list;
    }

    private JsonObject noticeCategories(Req q) {
        JsonArray list = new JsonArray();
        for (JsonObject c : objs(arr(db, "noticeCategories"))) {
            String code = s(c, "code");
            int unread = 0;
            if (isNoticeCode(code)) {
                for (JsonObject[] nr : received(q, code)) {
                    unread += i(nr[1], "isRead") == 0 ? 1 : 0;
                }
            } else {
                for (JsonObject a : announcements(code)) {
                    unread += ints(arr(a, "readers")).contains(q.me()) ? 0 : 1;
                }
            }
            list.add(obj("id", i(c, "id"), "title", s(c, "title"), "code", code, "unReadNum", unread));
        }
        return ok(obj("list", list));
    }

    private int isTimeOut(JsonObject n) {
        String deadline = s(n, "replyDeadline");
        return i(n, "hasReplyLimit") == 1 && !deadline.isEmpty() && now().compareTo(deadline) > 0 ? 1 : 0;
    }

    private JsonObject noticeList(Req q) {
        String code = q.str("code");
        List<JsonElement> items = new ArrayList<>();
        if (isNoticeCode(code)) {
            for (JsonObject[] nr : received(q, code)) {
                JsonObject n = nr[0];
                JsonObject r = nr[1];
                items.add(obj("infoId", i(n, "infoId"), "title", s(n, "title"), "noticeType", i(n, "noticeType"),
                        "createPersonName", personName(i(n, "createUserId")), "createDate", s(n, "createDate"),
                        "receivedId", i(r, "receivedId"), "approveId", 0, "auditId", 0, "code", code,
                        "isRead", i(r, "isRead"), "isReply", i(r, "isReply"), "hasReplyLimit", i(n, "hasReplyLimit"),
                        "isTimeOut", isTimeOut(n), "isInvalid", i(n, "isInvalid"), "isTakeBack", i(n, "isTakeBack"),
                        "isForward", i(n, "isForward"), "isByHw", i(n, "isByHw")));
            }
        } else {
            for (JsonObject a : announcements(code)) {
                items.add(obj("infoId", i(a, "infoId"), "title", s(a, "title"),
                        "createPersonName", personName(i(a, "createUserId")), "createDate", s(a, "createDate")));
            }
        }
        return ok(page(items, q));
    }

    /** This user's receiver entry of a notice: by receivedId (or approveId/auditId), else by notice id. */
    private JsonObject[] receivedEntry(Req q, String code) {
        int rid = q.num("receivedId") + q.num("approveId") + q.num("auditId");
        for (String c : code.isEmpty() ? new String[]{"Notice_personal", "Notice_unit"} : new String[]{code}) {
            for (JsonObject[] nr : received(q, c)) {
                if (rid > 0 ? i(nr[1], "receivedId") == rid : i(nr[0], "infoId") == q.num("id")) {
                    return nr;
                }
            }
        }
        return null;
    }

    private JsonObject noticeShow(Req q) {
        String code = q.str("code");
        if (!isNoticeCode(code)) {
            JsonObject a = find(arr(db, "announcements"), "infoId", q.str("id"));
            if (a == null) {
                return fail("公告不存在");
            }
            if (!ints(arr(a, "readers")).contains(q.me())) {
                arr(a, "readers").add(q.me());
            }
            return ok(obj("title", s(a, "title"), "content", s(a, "content"),
                    "createPersonName", personName(i(a, "createUserId"))));
        }
        JsonObject[] nr = receivedEntry(q, code);
        if (nr == null) {
            return fail("通知不存在");
        }
        JsonObject n = nr[0];
        nr[1].addProperty("isRead", 1);
        JsonObject creator = user(i(n, "createUserId"));
        JsonObject o = organ(creator == null ? 0 : arr(creator, "organIds").get(0).getAsInt());
        return ok(obj("title", s(n, "title"), "content", s(n, "content"),
                "noticeType", i(n, "noticeType"), "createPersonName", personName(i(n, "createUserId")),
                "createOrganName", s(o, "name"), "createUnitName", s(unit(i(o, "unitId")), "name"),
                "attachs", attachs(arr(n, "attachs"))));
    }

    private JsonObject replyNotice(Req q, boolean meeting) {
        JsonObject[] nr = receivedEntry(q, "");
        if (nr == null || q.num("receivedId") <= 0) {
            return fail("通知不存在");
        }
        JsonObject n = nr[0];
        JsonObject r = nr[1];
        String desc = q.str("replyDesc");
        int attend = q.num("isAttend");
        String refusal = i(n, "isInvalid") == 1 ? "通知已失效"
                : i(n, "isTakeBack") == 1 ? "通知已收回"
                : isTimeOut(n) == 1 ? "已超过回复时限"
                : i(n, "isForward") == 3 ? "无需回复"
                : i(n, "isByHw") == 1 ? "该通知由会务管理模块生成，请到会务管理模块反馈"
                : meeting != (i(n, "noticeType") == 0) ? (meeting ? "不是会议通知" : "会议通知请回复是否参加")
                : meeting && i(r, "isReply") == 1 ? "已回复过该会议通知"
                : desc.isEmpty() && !(meeting && attend == 1) ? (meeting ? "请填写不参加会议原因" : "回复内容不能为空")
                : null;
        if (refusal != null) {
            return fail(refusal);
        }
        r.addProperty("isReply", 1);
        r.addProperty("replyDesc", desc);
        r.addProperty("replyDate", now());
        if (meeting) {
            r.addProperty("isAttend", attend);
        }
        return ok(null);
    }

    private JsonObject forwardNotice(Req q) {
        JsonObject[] nr = receivedEntry(q, "");
        if (nr == null || q.num("receivedId") <= 0) {
            return fail("通知不存在");
        }
        List<Integer> users = receivers(q.str("personVOList"));
        if (users.isEmpty()) {
            return fail("请选择接收人");
        }
        JsonArray receivers = arr(nr[0], "receivers");
        int added = 0;
        for (int uid : users) {
            if (find(receivers, "userId", String.valueOf(uid)) == null) {
                receivers.add(obj("receivedId", newId(), "userId", uid, "isRead", 0, "isReply", 0,
                        "forwardUserId", q.me()));
                added++;
            }
        }
        return added == 0 ? fail("所选人员已收到该通知") : ok(null);
    }

    /** Notice and inbox attachments: name, size from the served body, path under downLoadIp. */
    private JsonArray attachs(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonObject a : objs(list)) {
            int size = fileSize(s(a, "filePath"));
            String name = s(a, "fileName");
            out.add(obj("attachmentId", i(a, "attachmentId"), "fileName", name, "fileSize", size,
                    "filePath", s(a, "filePath"), "sizeText", size + "B",
                    "fileTyle", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                    "fileStatus", "1", "createDate", s(a, "createDate")));
        }
        return out;
    }

    int fileSize(String filePath) {
        JsonElement body = obj(db, "files").get(filePath);
        return body == null ? 0 : body.getAsString().getBytes(StandardCharsets.UTF_8).length;
    }

    // ---------------------------------------------------------------- inbox (公文传阅)

    private JsonObject inboxList(Req q) {
        List<JsonObject[]> recs = new ArrayList<>();
        for (JsonObject f : objs(arr(db, "sendFiles"))) {
            for (JsonObject r : objs(arr(f, "recs"))) {
                if (i(r, "userId") == q.me()) {
                    recs.add(new JsonObject[]{f, r});
                }
            }
        }
        recs.sort(Comparator.comparing((JsonObject[] fr) -> s(fr[0], "sendDate")).reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject[] fr : recs) {
            JsonObject f = fr[0];
            JsonObject item = obj("recFileId", i(fr[1], "recFileId"), "isRead", i(fr[1], "isRead"),
                    "isReply", i(fr[1], "isReply"));
            for (Map.Entry<String, JsonElement> e : fileDetail(f).entrySet()) {
                if (!e.getKey().equals("attachs") && !item.has(e.getKey())) {
                    item.add(e.getKey(), e.getValue());
                }
            }
            items.add(item);
        }
        return ok(page(items, q));
    }

    private JsonObject fileDetail(JsonObject f) {
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> units = new ArrayList<>();
        List<String> organs = new ArrayList<>();
        for (JsonObject r : objs(arr(f, "recs"))) {
            JsonObject node = personNode(i(r, "userId"));
            names.add(s(node, "personName"));
            ids.add(String.valueOf(i(r, "userId")));
            units.add(s(node, "unitName"));
            organs.add(String.valueOf(i(node, "organId")));
        }
        JsonArray attachs = attachs(arr(f, "attachs"));
        List<String> attachIds = new ArrayList<>();
        List<String> attachNames = new ArrayList<>();
        for (JsonObject a : objs(attachs)) {
            attachIds.add(String.valueOf(i(a, "attachmentId")));
            attachNames.add(s(a, "fileName"));
        }
        JsonObject creator = personNode(i(f, "createUserId"));
        return obj("sendId", i(f, "sendId"), "fileTitle", s(f, "fileTitle"), "detailInfo", s(f, "detailInfo"),
                "type", i(f, "type"), "createPersonName", s(creator, "personName"),
                "createUnitName", s(creator, "unitName"), "createDate", s(f, "sendDate"), "sendDate", s(f, "sendDate"),
                "recPersonNames", String.join(",", names), "recUserIds", String.join(",", ids),
                "recUnitNames", String.join(",", units), "recOrganIds", String.join(",", organs),
                "attachIds", String.join(",", attachIds), "attachNames", String.join(",", attachNames),
                "attachSize", attachs.size(), "attachs", attachs, "fileStatus", 1, "isHistory", 0,
                "isExternalPlatform", 0, "contact", new JsonArray());
    }

    private JsonObject inboxShow(Req q) {
        for (JsonObject f : objs(arr(db, "sendFiles"))) {
            JsonObject r = find(arr(f, "recs"), "recFileId", q.str("recFileId"));
            if (r != null && i(r, "userId") == q.me()) {
                r.addProperty("isRead", 1);
                return ok(fileDetail(f));
            }
        }
        return fail("文件不存在");
    }

    /** A file the user sent or received, by sendId. */
    private JsonObject myFile(Req q) {
        JsonObject f = find(arr(db, "sendFiles"), "sendId", q.str("sendId"));
        boolean mine = f != null && (i(f, "createUserId") == q.me()
                || find(arr(f, "recs"), "userId", String.valueOf(q.me())) != null);
        return mine ? f : null;
    }

    private JsonObject sentFileShow(Req q) {
        JsonObject f = myFile(q);
        return f == null ? fail("文件不存在") : ok(fileDetail(f));
    }

    private JsonObject forwardFile(Req q) {
        JsonObject f = myFile(q);
        if (f == null) {
            return fail("文件不存在");
        }
        List<Integer> users = receivers(q.str("receivers"));
        if (users.isEmpty()) {
            return fail("请选择接收人");
        }
        int added = 0;
        for (int uid : users) {
            if (find(arr(f, "recs"), "userId", String.valueOf(uid)) == null) {
                arr(f, "recs").add(obj("recFileId", newId(), "userId", uid, "isRead", 0, "isReply", 0,
                        "forwardUserId", q.me()));
                added++;
            }
        }
        return added == 0 ? fail("所选人员已收到该文件") : ok(null);
    }

    // ---------------------------------------------------------------- forum, schedule, work records

    private JsonObject bbsList(Req q) {
        List<JsonObject> threads = objs(arr(db, "threads"));
        threads.sort(Comparator.comparing((JsonObject t) -> s(t, "createDate")).reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject t : threads) {
            JsonObject plate = find(arr(db, "plates"), "id", String.valueOf(i(t, "plateId")));
            items.add(obj("title", s(t, "title"), "plateName", plate == null ? "" : s(plate, "name"),
                    "createPersonName", personName(i(t, "createUserId")), "createDate", s(t, "createDate")));
        }
        return ok(page(items, q));
    }

    private JsonObject savePost(Req q) {
        if (find(arr(db, "plates"), "id", q.str("plateId")) == null) {
            return fail("请选择版块");
        }
        if (q.str("title").isEmpty()) {
            return fail("标题不能为空");
        }
        int id = newId();
        arr(db, "threads").add(obj("id", id, "plateId", q.num("plateId"), "title", q.str("title"),
                "content", q.str("content"), "createUserId", q.me(), "createDate", now()));
        return ok(null);
    }

    /** The session user's entries of a list (schedules, work records), sorted by one date key. */
    private JsonObject ownList(Req q, String name, String sortKey, boolean newestFirst, String... keys) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject e : objs(arr(db, name))) {
            if (i(e, "userId") == q.me()) {
                own.add(e);
            }
        }
        Comparator<JsonObject> order = Comparator.comparing((JsonObject e) -> s(e, sortKey));
        own.sort(newestFirst ? order.reversed() : order);
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject e : own) {
            JsonObject item = new JsonObject();
            for (String k : keys) {
                item.add(k, e.get(k));
            }
            items.add(item);
        }
        return ok(page(items, q));
    }

    private int maxDocNum(String kind, String key) {
        return i(obj(obj(db, "docNums"), kind), key);
    }

    // ---------------------------------------------------------------- address books

    /** abType 1: groups of the user's unit (单位通讯簿); 0: the user's own groups (个人通讯簿). */
    private boolean groupVisible(JsonObject g, Req q) {
        return i(g, "abType") == 1 ? i(g, "unitId") == unitOfSession(q.session) : i(g, "userId") == q.me();
    }

    private JsonObject addressGroups(Req q) {
        JsonArray data = new JsonArray();
        if (q.str("groupId").isEmpty()) {
            for (JsonObject g : objs(arr(db, "addressGroups"))) {
                if (i(g, "abType") == q.num("abType") && groupVisible(g, q)) {
                    data.add(obj("id", i(g, "groupId"), "name", s(g, "name")));
                }
            }
            return ok(data);
        }
        JsonObject g = find(arr(db, "addressGroups"), "groupId", q.str("groupId"));
        if (g == null || i(g, "abType") != q.num("abType") || !groupVisible(g, q)) {
            return fail("分组不存在");
        }
        for (JsonObject c : objs(arr(g, "contacts"))) {
            if (s(c, "contactType").equals("IN_SYSTEM_PERSON") && personNode(i(c, "userId")) != null) {
                data.add(personNode(i(c, "userId")));
            }
        }
        return ok(data);
    }

    private JsonObject addressContacts(Req q) {
        JsonObject g = find(arr(db, "addressGroups"), "groupId", q.str("groupId"));
        if (g == null || !groupVisible(g, q)) {
            return fail("分组不存在");
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : objs(arr(g, "contacts"))) {
            String type = s(c, "contactType");
            JsonObject item = obj("id", i(c, "contactId"), "contactType", type, "name", s(c, "name"),
                    "mobile", s(c, "mobile"), "organName", s(c, "organName"), "unitName", s(c, "unitName"));
            if (type.equals("IN_SYSTEM_PERSON") && personNode(i(c, "userId")) != null) {
                JsonObject p = personNode(i(c, "userId"));
                for (String k : new String[]{"name", "mobile", "organName", "unitName"}) {
                    item.add(k, p.get(k));
                }
            } else if (type.equals("IN_SYSTEM_UNIT")) {
                item.addProperty("unitName", s(unit(i(c, "unitId")), "name"));
            }
            items.add(item);
        }
        return ok(page(items, q));
    }

    private JsonObject unitPersons(Req q) {
        int unitId = unitOfSession(q.session);
        List<JsonElement> items = new ArrayList<>();
        for (int uid : members(unitId)) {
            JsonObject u = user(uid);
            int organId = arr(u, "organIds").get(0).getAsInt();
            for (int o : ints(arr(u, "organIds"))) {
                if (i(organ(o), "unitId") == unitId) {
                    organId = o;
                    break;
                }
            }
            JsonObject p = personNode(u, organId);
            p.addProperty("type", "PERSON");
            items.add(p);
        }
        return ok(page(items, q));
    }

    // ---------------------------------------------------------------- shared helpers

    /** One page: request pageIndex is 0-based; the reply's pageIndex is the 1-based page returned. */
    static JsonObject page(List<JsonElement> items, Req q) {
        int size = q.num("pageSize") > 0 ? q.num("pageSize") : 10;
        int index = Math.max(0, q.num("pageIndex"));
        int from = Math.min(items.size(), index * size);
        JsonArray data = new JsonArray();
        items.subList(from, Math.min(items.size(), from + size)).forEach(data::add);
        return obj("pageIndex", index + 1, "pageCount", (items.size() + size - 1) / size, "pageSize", size,
                "total", items.size(), "startNumber", from, "data", data);
    }

    static JsonObject ok(JsonElement data) {
        return obj("status", 1, "desc", "", "data", data);
    }

    static JsonObject fail(String desc) {
        return obj("status", 0, "desc", desc, "data", null);
    }

    int newId() {
        return seq++;
    }

    /** The largest integer held under a key ending in "Id"/"id", so new ids never clash with the data. */
    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                boolean idKey = x.getKey().endsWith("Id") || x.getKey().equals("id");
                max = Math.max(max, idKey && x.getValue().isJsonPrimitive() ? toInt(x.getValue().getAsString())
                        : maxId(x.getValue()));
            }
        }
        return max;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds an object from key/value pairs; values are JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : toInt(e.getAsString());
    }

    static boolean b(JsonObject o, String key) {
        return i(o, key) != 0 || s(o, key).equals("true");
    }

    /** The named array of o, created (and stored) empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (o.get(key) == null || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(toInt(e.getAsString()));
        }
        return list;
    }

    /** The first object of a whose key, as text, equals value. */
    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : objs(a)) {
            if (o.has(key) && s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }
}
