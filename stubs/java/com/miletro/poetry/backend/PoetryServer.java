/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the JSON calls of net/Api (POST /member, /billboard, /theme, /util, /qiniu, told apart by
 * the body's "action") from in-memory state seeded from the class-path resource
 * poetry-server.json. It also plays the Qiniu upload host (the SDK's multipart form upload, reached
 * through the JVM's http.proxyHost/http.proxyPort) and serves the stored files to any GET.
 */
package com.miletro.poetry.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through one handler: a GET is answered from the map of uploaded files, a
 * multipart body goes to the Qiniu-style upload, and anything else is parsed as a JSON call and
 * sent by path and "action" to the member, theme or billboard branch. Those branches read the
 * fixed seed and change the shared members, recordings, answers and tokens while holding this
 * object's lock. Call start before getPort, getUrl or stop. A token from member/login must come
 * back as "Authorization: token <value>" for every action after the first four in ACTIONS.
 */
public class PoetryServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** Every path/action the app calls; the first four need no Authorization header. */
    private static final List<String> ACTIONS = Arrays.asList(("member/login member/reg member/resetPassword"
            + " util/privacyPolicy member/getMyInfo member/changePassword member/setNoticeStatus"
            + " member/setAvatar qiniu/getUpToken theme/themeList theme/getThemeDescription"
            + " theme/getModuleDescription theme/poetryInfo theme/extended theme/questionIndex"
            + " theme/questionInfo theme/answerQuestion theme/uploadSound billboard/getAllSchool"
            + " billboard/getSchoolGrade billboard/getGradeClass billboard/hot billboard/popularity"
            + " billboard/memberQuery billboard/poetrySound billboard/memberSound billboard/listenSound"
            + " billboard/sendFlower billboard/memberScore billboard/questionCorrectRate").split(" "));
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    /** A refused call; the message goes back to the app as is. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // Seed data that never changes: schools, community, themes, poems, tips, questions, policy.
    private JsonObject seed;
    // Mutable state, guarded by this.
    private final Map<Integer, JsonObject> members = new LinkedHashMap<Integer, JsonObject>();
    /** memberId, poetryId, soundPath, flowers, givers (ids of members who sent a flower). */
    private final List<JsonObject> recordings = new ArrayList<JsonObject>();
    /** memberId to (questionId to whether the latest answer was right). */
    private final Map<Integer, Map<Integer, Boolean>> answers = new HashMap<Integer, Map<Integer, Boolean>>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Set<String> upTokens = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextMemberId;

    /** Starts a freshly seeded server on 127.0.0.1 at a free port. */
    public static PoetryServer start() throws IOException {
        PoetryServer s = new PoetryServer();
        s.load();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.setExecutor(s.executor = Executors.newCachedThreadPool());
        final PoetryServer self = s;
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.handle(ex);
            }
        });
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the member's current state (password, memberType, avatar, ...), or null. */
    public synchronized JsonObject member(String idNumber) {
        JsonObject m = byIdNumber(idNumber);
        return m == null ? null : m.deepCopy();
    }

    private void load() throws IOException {
        InputStream in = PoetryServer.class.getResourceAsStream("/poetry-server.json");
        if (in == null) {
            throw new IOException("poetry-server.json is not on the class path");
        }
        try {
            seed = new JsonParser().parse(new InputStreamReader(in, UTF8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonObject m : list(seed, "members")) {
            members.put(i(m, "id"), m.deepCopy());
            nextMemberId = Math.max(nextMemberId, i(m, "id") + 1);
        }
        for (JsonObject r : list(seed, "recordings")) {
            recordings.add(copy(r, obj("givers", new JsonArray()), "memberId", "poetryId", "soundPath", "flowers"));
        }
        for (JsonObject a : list(seed, "answers")) {
            record(i(a, "memberId"), find(seed, "questions", "id", i(a, "questionId")), s(a, "answer"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file;
                String key = path.startsWith("/") ? path.substring(1) : path;
                synchronized (this) {
                    file = files.get(key);
                }
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(UTF8));
                } else {
                    String ct = URLConnection.guessContentTypeFromName(key);
                    send(ex, 200, ct == null ? "application/octet-stream" : ct, file);
                }
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                upload(ex, type, body);
            } else {
                JsonObject reply;
                try {
                    reply = call(path, ex.getRequestHeaders().getFirst("Authorization"), body);
                } catch (RuntimeException e) {
                    String message = e instanceof Fail ? e.getMessage() : "服务器处理出错：" + e;
                    reply = obj("success", false, "message", message);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The Qiniu form upload: multipart fields token, key, crc32 and file. The SDK counts the reply
     * as OK only for status 200 with an X-Reqid header and an application/json body.
     */
    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        int b = type.indexOf("boundary=");
        Map<String, byte[]> parts = b < 0 ? new HashMap<String, byte[]>()
                : multipart(body, type.substring(b + 9).replace("\"", "").trim());
        // The crc32 part is never read, so a wrong checksum still uploads here, while Qiniu
        // refuses an upload whose crc32 does not match the file.
        String token = parts.containsKey("token") ? new String(parts.get("token"), UTF8) : null;
        byte[] file = parts.get("file");
        ex.getResponseHeaders().set("X-Reqid", newId());
        JsonObject reply = new JsonObject();
        int status = 200;
        synchronized (this) {
            // Only membership in the issued set is checked; unlike Qiniu, which verifies the
            // token's signature and refuses it after the policy's deadline, this stub never reads
            // the deadline or scope.
            if (token == null || !upTokens.contains(token)) {
                status = 401;
                reply.addProperty("error", "bad token");
            } else if (file == null) {
                status = 400;
                reply.addProperty("error", "file is required");
            } else {
                String hash = etag(file);
                String key = parts.containsKey("key") ? new String(parts.get("key"), UTF8) : hash;
                // An existing key is always overwritten here; Qiniu, given a token whose scope is
                // just the bucket (as this stub issues), refuses to replace a stored key with
                // different content.
                files.put(key, file);
                reply.addProperty("hash", hash);
                reply.addProperty("key", key);
            }
        }
        send(ex, status, "application/json", reply.toString().getBytes(UTF8));
    }

    /** Splits a multipart/form-data body into its parts by their form names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        // Latin-1 maps bytes to chars one to one; the CRLF in front makes every delimiter alike.
        String data = "\r\n" + new String(body, LATIN1);
        String delim = "\r\n--" + boundary;
        int pos = data.indexOf(delim);
        while (pos >= 0 && !data.startsWith("--", pos + delim.length())) {
            int next = data.indexOf(delim, pos + delim.length());
            int head = data.indexOf("\r\n\r\n", pos + delim.length());
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            Matcher name = PART_NAME.matcher(data.substring(pos, head));
            if (name.find()) {
                parts.put(name.group(1), data.substring(head + 4, next).getBytes(LATIN1));
            }
            pos = next;
        }
        return parts;
    }

    /** Qiniu's hash of a small file: url-safe base64 of 0x16 followed by the SHA-1 of the bytes. */
    private static String etag(byte[] file) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(file);
            byte[] tag = new byte[sha.length + 1];
            tag[0] = 0x16;
            System.arraycopy(sha, 0, tag, 1, sha.length);
            return b64(tag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private String newId() {
        return new BigInteger(128, random).toString(36);
    }

    // ---------------------------------------------------------------- JSON calls

    private synchronized JsonObject call(String path, String authorization, byte[] body) {
        JsonObject req;
        try {
            req = new JsonParser().parse(new String(body, UTF8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail("请求内容不是有效的 JSON 对象");
        }
        String action = str(req, "action");
        String name = path.replaceAll("^/+|/+$", "") + "/" + action;
        if (ACTIONS.indexOf(name) < 0) {
            throw new Fail("不支持的操作：" + action);
        }
        JsonObject me = null;
        if (ACTIONS.indexOf(name) >= 4) {
            Integer id = null;
            if (authorization != null && authorization.startsWith("token ")) {
                id = tokens.get(authorization.substring(6).trim());
            }
            if (id == null || !members.containsKey(id)) {
                throw new Fail("登录已失效，请重新登录");
            }
            me = members.get(id);
        }
        JsonObject r = obj("success", true, "message", "操作成功");
        if (name.startsWith("member/")) {
            member(action, req, me, r);
        } else if (name.startsWith("theme/")) {
            theme(action, req, me, r);
        } else if (name.startsWith("billboard/")) {
            billboard(action, req, me, r);
        } else if (action.equals("privacyPolicy")) {
            r.addProperty("content", s(seed, "privacyPolicy"));
        } else {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", str(req, "bucket"));
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            // The middle part is a random id; a real Qiniu token holds an HMAC-SHA1 signature of
            // the encoded policy made with the account's secret key.
            String token = "poetry-ak:" + newId() + ":" + b64(policy.toString().getBytes(UTF8));
            upTokens.add(token);
            r.addProperty("upToken", token);
        }
        return r;
    }

    private void member(String action, JsonObject req, JsonObject me, JsonObject r) {
        if (action.equals("login")) {
            JsonObject m = byIdNumber(str(req, "idNumber"));
            if (m == null || !s(m, "password").equals(str(req, "password"))) {
                throw new Fail("身份证号或密码错误");
            }
            String token = newId();
            tokens.put(token, i(m, "id"));
            r.addProperty("token", token);
            copy(m, r, "memberType", "name", "avatar");
        } else if (action.equals("reg")) {
            String type = str(req, "memberType");
            String idNumber = str(req, "idNumber");
            String password = str(req, "password");
            if (!type.equals("1") && !type.equals("2")) {
                throw new Fail("身份只能是老师（1）或学生（2）");
            }
            if (byIdNumber(idNumber) != null) {
                throw new Fail("该身份证号已经注册过了");
            }
            // A new member joins the first class of the first school's first grade.
            JsonObject school = seed.getAsJsonArray("schools").get(0).getAsJsonObject();
            JsonObject grade = school.getAsJsonArray("grades").get(0).getAsJsonObject();
            JsonObject klass = grade.getAsJsonArray("classes").get(0).getAsJsonObject();
            members.put(nextMemberId, obj("id", nextMemberId, "memberType", type, "idNumber", idNumber,
                    "password", password, "name", idNumber.substring(Math.max(0, idNumber.length() - 4)),
                    "avatar", "", "schoolId", school.get("schoolId"), "gradeId", grade.get("gradeId"),
                    "classId", klass.get("classId"), "closeNotice", "0", "flowers", 0));
            nextMemberId++;
            r.addProperty("message", "注册成功");
        } else if (action.equals("resetPassword")) {
            JsonObject m = byIdNumber(str(req, "idNumber"));
            String password = str(req, "password");
            if (m == null) {
                throw new Fail("没有找到该身份证号对应的用户");
            }
            m.addProperty("password", password);
        } else if (action.equals("getMyInfo")) {
            JsonObject school = find(seed, "schools", "schoolId", i(me, "schoolId"));
            JsonObject info = copy(me, new JsonObject(), "name", "avatar");
            info.addProperty("works", recordingsOf(i(me, "id")).size());
            info.add("flowers", me.get("flowers"));
            info.add("schoolName", school.get("name"));
            info.add("className", klass(i(me, "classId")).get("name"));
            info.add("closeNotice", me.get("closeNotice"));
            info.add("schoolInfo", copy(school, new JsonObject(), "name", "tel", "intro", "location"));
            info.add("communityInfo", copy(seed.getAsJsonObject("community"), new JsonObject(),
                    "name", "tel", "intro", "location"));
            r.add("items", info);
        } else if (action.equals("changePassword")) {
            String password = str(req, "password");
            if (!password.equals(str(req, "confirmPassword"))) {
                throw new Fail("两次输入的密码不一致");
            }
            me.addProperty("password", password);
        } else if (action.equals("setNoticeStatus")) {
            String close = str(req, "closeNotice");
            if (!close.equals("0") && !close.equals("1")) {
                throw new Fail("通知状态只能是 0 或 1");
            }
            me.addProperty("closeNotice", close);
        } else {
            me.addProperty("avatar", str(req, "avatar"));
        }
    }

    private void theme(String action, JsonObject req, JsonObject me, JsonObject r) {
        JsonArray items = new JsonArray();
        if (action.equals("themeList")) {
            for (JsonObject t : sorted(list(seed, "themes"), "sequence", 1)) {
                items.add(copy(t, new JsonObject(), "themeId", "themeName", "sequence", "themeSubName"));
            }
            r.add("items", items);
        } else if (action.equals("answerQuestion")) {
            JsonObject q = find(seed, "questions", "id", num(req, "questionId"));
            if (q == null) {
                throw new Fail("没有这道题");
            }
            r.addProperty("isCorrect", record(i(me, "id"), q, str(req, "answer")) ? 1 : 0);
        } else if (action.equals("uploadSound")) {
            int poetryId = num(req, "poetryId");
            String soundPath = str(req, "soundPath");
            if (find(seed, "poems", "poetryId", poetryId) == null) {
                throw new Fail("没有这首诗");
            }
            // A new reading of the same poem replaces the old one, flowers and all.
            recordings.remove(recording(i(me, "id"), poetryId));
            recordings.add(obj("memberId", me.get("id"), "poetryId", poetryId, "soundPath", soundPath,
                    "flowers", 0, "givers", new JsonArray()));
            r.addProperty("message", "录音已保存");
        } else {
            int themeId = num(req, "themeId");
            JsonObject theme = find(seed, "themes", "themeId", themeId);
            if (theme == null) {
                throw new Fail("没有这个主题");
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject x : list(seed, action.equals("extended") ? "tips"
                    : action.equals("poetryInfo") ? "poems" : "questions")) {
                if (i(x, "themeId") == themeId) {
                    mine.add(x);
                }
            }
            if (action.equals("getThemeDescription")) {
                r.add("description", theme.get("description"));
            } else if (action.equals("getModuleDescription")) {
                int module = num(req, "moduleSequence");
                if (module < 1 || module > 4) {
                    throw new Fail("没有这个模块");
                }
                r.add("description", theme.getAsJsonArray("modules").get(module - 1));
            } else if (action.equals("poetryInfo")) {
                poetryInfo(mine, req, r);
            } else if (action.equals("extended")) {
                for (JsonObject t : mine) {
                    items.add(copy(t, new JsonObject(), "title", "content"));
                }
                r.add("items", items);
            } else if (action.equals("questionIndex")) {
                for (int level = 1; level <= 3; level++) {
                    r.addProperty("correctRate" + level, rate(i(me, "id"), themeId, level));
                }
            } else {
                questionInfo(mine, num(req, "difficultyLevel"), num(req, "sequence"), r);
            }
        }
    }

    /** Module 1 pages through the theme's poems, one a page; module 2 gives its poem to study. */
    private void poetryInfo(List<JsonObject> poems, JsonObject req, JsonObject r) {
        if (poems.isEmpty()) {
            throw new Fail("这个主题还没有诗词");
        }
        String module = str(req, "moduleSequence");
        JsonObject item;
        if (module.equals("1")) {
            int page = num(req, "page");
            if (page < 1 || page > poems.size()) {
                throw new Fail("没有第 " + page + " 首诗");
            }
            item = poemItem(poems.get(page - 1));
            item.addProperty("nextPage", page < poems.size() ? page + 1 : 0);
        } else if (module.equals("2")) {
            JsonObject study = poems.get(0);
            for (JsonObject p : poems) {
                study = p.has("study") && !study.has("study") ? p : study;
            }
            item = poemItem(study);
            item.addProperty("nextPage", 0);
        } else {
            throw new Fail("这个模块没有诗词");
        }
        r.add("items", item);
    }

    private void questionInfo(List<JsonObject> questions, int level, int sequence, JsonObject r) {
        JsonObject q = null;
        int next = 0;
        for (JsonObject x : questions) {
            int seq = i(x, "sequence");
            if (i(x, "difficultyLevel") != level) {
                continue;
            } else if (seq == sequence) {
                q = x;
            } else if (seq > sequence && (next == 0 || seq < next)) {
                next = seq;
            }
        }
        if (q == null) {
            throw new Fail("没有这道题");
        }
        r.addProperty("id", s(q, "id"));
        copy(q, r, "questionType", "title", "answer", "options");
        r.addProperty("numberOfSpaces", q.has("numberOfSpaces") ? i(q, "numberOfSpaces") : 0);
        r.addProperty("nextSequence", String.valueOf(next));
    }

    private void billboard(String action, JsonObject req, JsonObject me, JsonObject r) {
        JsonArray items = new JsonArray();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (action.equals("getAllSchool")) {
            for (JsonObject s : list(seed, "schools")) {
                items.add(copy(s, new JsonObject(), "schoolId", "name"));
            }
        } else if (action.equals("getSchoolGrade") || action.equals("getGradeClass")) {
            JsonObject school = find(seed, "schools", "schoolId", num(req, "schoolId"));
            if (school == null) {
                throw new Fail("没有这所学校");
            }
            if (action.equals("getSchoolGrade")) {
                for (JsonObject g : list(school, "grades")) {
                    items.add(copy(g, new JsonObject(), "gradeId", "name"));
                }
            } else {
                JsonObject grade = find(school, "grades", "gradeId", num(req, "gradeId"));
                if (grade == null) {
                    throw new Fail("这所学校没有这个年级");
                }
                for (JsonObject c : list(grade, "classes")) {
                    items.add(copy(c, new JsonObject(), "classId", "name"));
                }
            }
        } else if (action.equals("hot")) {
            for (JsonObject p : list(seed, "poems")) {
                int count = 0;
                for (JsonObject rec : recordings) {
                    count += i(rec, "poetryId") == i(p, "poetryId") ? 1 : 0;
                }
                if (count > 0) {
                    rows.add(obj("themeId", s(p, "themeId"), "poetryId", s(p, "poetryId"),
                            "poetryName", s(p, "name"), "author", s(p, "author"), "count", count));
                }
            }
            rows = sorted(rows, "count", -1);
        } else if (action.equals("popularity") || action.equals("memberQuery")) {
            boolean top = action.equals("popularity");
            int classId = top ? 0 : num(req, "classId");
            if (!top && klass(classId) == null) {
                throw new Fail("没有这个班级");
            }
            for (JsonObject m : members.values()) {
                if (top || i(m, "classId") == classId) {
                    rows.add(obj("memberId", s(m, "id"), top ? "memberName" : "name", s(m, "name"),
                            "avatar", s(m, "avatar"), "flowers", i(m, "flowers"),
                            "works", recordingsOf(i(m, "id")).size()));
                }
            }
            rows = top ? sorted(rows, "flowers", -1) : rows;
        } else if (action.equals("poetrySound")) {
            int poetryId = num(req, "poetryId");
            if (find(seed, "poems", "poetryId", poetryId) == null) {
                throw new Fail("没有这首诗");
            }
            for (JsonObject rec : recordings) {
                if (i(rec, "poetryId") == poetryId) {
                    JsonObject m = members.get(i(rec, "memberId"));
                    rows.add(obj("poetryId", s(rec, "poetryId"), "memberId", s(m, "id"),
                            "memberName", s(m, "name"), "avatar", s(m, "avatar"), "flowers", i(rec, "flowers")));
                }
            }
            rows = sorted(rows, "flowers", -1);
        } else if (action.equals("memberSound")) {
            JsonObject m = members.get(num(req, "memberId"));
            if (m == null) {
                throw new Fail("没有这个用户");
            }
            List<JsonObject> works = recordingsOf(i(m, "id"));
            for (JsonObject rec : page(works, req)) {
                JsonObject p = find(seed, "poems", "poetryId", i(rec, "poetryId"));
                items.add(obj("poetryId", s(p, "poetryId"), "themeId", s(p, "themeId"),
                        "poetryName", s(p, "name"), "flowers", s(rec, "flowers")));
            }
            r.add("memberSound", items);
            r.add("memberInfo", obj("flowers", s(m, "flowers"), "works", String.valueOf(works.size())));
            return;
        } else if (action.equals("listenSound") || action.equals("sendFlower")) {
            JsonObject rec = recording(num(req, "memberId"), num(req, "poetryId"));
            if (rec == null) {
                throw new Fail("这位同学还没有朗读这首诗");
            }
            if (action.equals("listenSound")) {
                JsonObject p = find(seed, "poems", "poetryId", i(rec, "poetryId"));
                r.add("items", obj("poetryName", p.get("name"), "author", p.get("author"),
                        "content", p.get("content"), "sound_path", rec.get("soundPath")));
                return;
            }
            JsonArray givers = rec.getAsJsonArray("givers");
            if (givers.contains(me.get("id"))) {
                throw new Fail("你已经给这段朗读送过花了");
            }
            givers.add(me.get("id"));
            rec.addProperty("flowers", i(rec, "flowers") + 1);
            JsonObject reader = members.get(i(rec, "memberId"));
            reader.addProperty("flowers", i(reader, "flowers") + 1);
            r.addProperty("message", "送花成功");
            return;
        } else if (action.equals("memberScore")) {
            int[] ids = {num(req, "schoolId"), num(req, "gradeId"), num(req, "classId")};
            String[] keys = {"schoolId", "gradeId", "classId"};
            JsonElement name = req.get("name");
            String part = name == null || name.isJsonNull() ? "" : name.getAsString().trim();
            for (JsonObject m : members.values()) {
                boolean keep = s(m, "memberType").equals("2") && s(m, "name").contains(part);
                for (int k = 0; k < 3; k++) {
                    keep &= ids[k] == 0 || i(m, keys[k]) == ids[k];
                }
                if (keep) {
                    rows.add(obj("name", s(m, "name"), "avatar", s(m, "avatar"), "correctRate1",
                            rate(i(m, "id"), 0, 1), "correctRate2", rate(i(m, "id"), 0, 2),
                            "correctRate3", rate(i(m, "id"), 0, 3)));
                }
            }
        } else {
            for (JsonObject q : list(seed, "questions")) {
                int right = 0;
                int all = 0;
                for (Map<Integer, Boolean> mine : answers.values()) {
                    Boolean ok = mine.get(i(q, "id"));
                    all += ok == null ? 0 : 1;
                    right += ok == null || !ok ? 0 : 1;
                }
                rows.add(obj("difficultyLevel", s(q, "difficultyLevel"), "title", s(q, "title"),
                        "correctRate", percent(right, all)));
            }
        }
        if (!action.startsWith("get")) {
            // Lists are paged, and carry their numbers as strings.
            for (JsonObject row : page(rows, req)) {
                for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                    e.setValue(new JsonPrimitive(e.getValue().getAsString()));
                }
                items.add(row);
            }
        }
        r.add("items", items);
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject poemItem(JsonObject p) {
        JsonObject item = copy(p, new JsonObject(), "themeId", "poetryId", "name", "author", "content",
                "colorRow", "jieju", "part1", "part2", "part3", "part4", "sound_path", "voiceOver");
        // The data keeps the pinyin as one syllable per Chinese character, in order.
        String[] syllables = s(p, "pinyin").trim().split("\\s+");
        JsonArray pinyin = new JsonArray();
        int n = 0;
        for (char c : p.get("content").toString().toCharArray()) {
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && n < syllables.length) {
                pinyin.add(obj("pinyin", syllables[n++], "word", String.valueOf(c)));
            }
        }
        item.add("pinyin", pinyin);
        return item;
    }

    /** Checks an answer in the app's format and keeps it as the member's latest for the question. */
    private boolean record(int memberId, JsonObject q, String answer) {
        String right = s(q, "answer");
        boolean ok;
        if (i(q, "questionType") == 2) {
            ok = keys(answer).equals(keys(right));
        } else if (i(q, "questionType") == 4) {
            String[] given = answer.split("\\|\\|", -1);
            String[] wanted = right.split("  ");
            ok = given.length == wanted.length;
            for (int k = 0; ok && k < given.length; k++) {
                ok = given[k].trim().equals(wanted[k].trim());
            }
        } else {
            ok = answer.trim().equalsIgnoreCase(right.trim());
        }
        if (!answers.containsKey(memberId)) {
            answers.put(memberId, new HashMap<Integer, Boolean>());
        }
        answers.get(memberId).put(i(q, "id"), ok);
        return ok;
    }

    private static Set<String> keys(String answer) {
        Set<String> set = new HashSet<String>();
        for (String k : answer.split(",")) {
            if (!k.trim().isEmpty()) {
                set.add(k.trim().toUpperCase());
            }
        }
        return set;
    }

    /** The member's share of right answers at the level, in one theme or (themeId 0) all themes. */
    private String rate(int memberId, int themeId, int level) {
        Map<Integer, Boolean> mine = answers.get(memberId);
        int right = 0;
        int all = 0;
        for (JsonObject q : list(seed, "questions")) {
            Boolean ok = mine == null ? null : mine.get(i(q, "id"));
            if (ok != null && i(q, "difficultyLevel") == level && (themeId == 0 || i(q, "themeId") == themeId)) {
                all++;
                right += ok ? 1 : 0;
            }
        }
        return percent(right, all);
    }

    private static String percent(int right, int all) {
        return (all == 0 ? 0 : Math.round(100f * right / all)) + "%";
    }

    private JsonObject byIdNumber(String idNumber) {
        for (JsonObject m : members.values()) {
            if (s(m, "idNumber").equals(idNumber)) {
                return m;
            }
        }
        return null;
    }

    private List<JsonObject> recordingsOf(int memberId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject rec : recordings) {
            if (i(rec, "memberId") == memberId) {
                list.add(rec);
            }
        }
        return list;
    }

    private JsonObject recording(int memberId, int poetryId) {
        for (JsonObject rec : recordingsOf(memberId)) {
            if (i(rec, "poetryId") == poetryId) {
                return rec;
            }
        }
        return null;
    }

    private JsonObject klass(int classId) {
        for (JsonObject s : list(seed, "schools")) {
            for (JsonObject g : list(s, "grades")) {
                JsonObject c = find(g, "classes", "classId", classId);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** The element of the named array of in whose key holds the id, or null. */
    private static JsonObject find(JsonObject in, String array, String key, int id) {
        for (JsonObject o : list(in, array)) {
            if (i(o, key) == id) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject in, String array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : in.getAsJsonArray(array)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The list sorted by a number field, ascending (order 1) or descending (-1); ties keep their order. */
    private static List<JsonObject> sorted(List<JsonObject> list, final String key, final int order) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return order * (i(a, key) - i(b, key));
            }
        });
        return list;
    }

    /** A JSON object from key, value pairs; values are JSON elements, strings, numbers or booleans. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) {
            Object v = pairs[k + 1];
            o.add((String) pairs[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** Copies the named fields that from has into to, and returns to. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
        return to;
    }

    /** The requested page (pageSize and page, 1-based) of the list. */
    private static <T> List<T> page(List<T> list, JsonObject req) {
        int size = num(req, "pageSize");
        int page = num(req, "page");
        if (size < 1 || page < 1) {
            throw new Fail("分页参数不正确");
        }
        int from = (int) Math.min((long) (page - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** A required, non-empty string field of the request. */
    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            throw new Fail("缺少参数：" + key);
        }
        return e.getAsString();
    }

    /** A required field of the request that holds a whole number. */
    private static int num(JsonObject req, String key) {
        String v = str(req, key);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + key + " 应为数字：" + v);
        }
    }
}
