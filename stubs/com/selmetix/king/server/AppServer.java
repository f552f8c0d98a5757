package com.selmetix.king.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's own server (UrlConfig's base URL), which can't be had: a JDK HttpServer on
 * 127.0.0.1 keeping an in-memory ledger per user. A request is the user of its "token" header, else
 * the guest of its "deviceId" header. Bodies are JSON; answers are {"ret","code","msg","data"}.
 * start() also sets the system property king.server, which points the app (UrlConfig) at it.
 */
public class AppServer {

    /** One route: the request and its body in, the answer body out. */
    public interface Route {
        byte[] answer(HttpExchange exchange, byte[] body) throws Exception;
    }

    /** A JSON route of the app: returns the answer's data, or throws Refusal. */
    interface JsonRoute {
        Object answer(User user, JsonObject body);
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        String id;
        String phone;
        String nickName;
        String inviteCode;
        String fromInviteCode = "";
        int coinsLess;
        final List<Map<String, Object>> log = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final Set<LocalDate> signedDays = new HashSet<>();
        final String[] bubbleKeys = new String[3];
        final int[] bubbleCoins = new int[3];
        final long[] bubbleAt = new long[3];
        LocalDate stepDay;
        int steps;
        final Set<Integer> stepLevelsTaken = new HashSet<>();
    }

    static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 100};
    static final int[] STEP_THRESHOLDS = {1, 1000, 3000, 4000, 5000};
    static final int[] STEP_COINS = {10, 80, 100, 120, 130};
    static final int INVITE_BIND_COINS = 200;
    static final int INVITE_FRIEND_COINS = 1000;
    static final long BUBBLE_WAIT = 30 * 60 * 1000L;

    /** Reward types (RewardTypeText's codes). */
    static final int TYPE_RANDOM = 1, TYPE_SIGN = 2, TYPE_INPUT_INVITE = 3, TYPE_INVITE_FRIEND = 4,
            TYPE_STEP_EXCHANGE = 13, TYPE_MAX = 16;

    /** The day and time the ledger uses; tests may fix it. */
    public volatile Clock clock = Clock.systemDefaultZone();

    /** The config /api/cfg/config answers; tests may change its flags. */
    public final JsonObject config = new JsonObject();

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> phones = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    /** Device ids registered through /v2/r. */
    public final Set<String> devices = new HashSet<>();
    /** The last token /v2/s gave each verified device. */
    public final Map<String, String> deviceTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;

    private AppServer() {
        config.addProperty("ad", false);
        config.addProperty("taskAddInvate", true);
        config.addProperty("taskAdvance", true);
        config.addProperty("taskInvateFriend", true);
        config.addProperty("taskWatchVideo", true);
        config.addProperty("taskWhell", true);
        config.addProperty("taskNews", true);
        config.addProperty("taskGame", false);
        config.addProperty("maxVideo", 10);
        config.addProperty("maxWhell", 60);
        config.addProperty("taowawa", false);
        config.addProperty("shangshangqian", false);
        config.addProperty("taowawaUrl", "");
        config.addProperty("shangshangqianUrl", "");
        addRoutes();
    }

    private void addRoutes() {
        routes.put("/api/cfg/config", json((user, body) -> {
            JsonObject data = new JsonObject();
            data.addProperty("config", config.toString());
            return data;
        }));
        routes.put("/api/login/code", json(this::sendCode));
        routes.put("/api/login/phone", json(this::login));
        routes.put("/api/user/info", json((user, body) -> userInfo(user)));
        routes.put("/api/coin/mine", json((user, body) -> myCoins(user)));
        routes.put("/api/coin/credit", json(this::credit));
        routes.put("/api/coin/log", json((user, body) -> page(user.log, body)));
        routes.put("/api/coin/bubbles", json((user, body) -> bubbles(user)));
        routes.put("/api/coin/bubble/claim", json(this::claimBubble));
        routes.put("/api/sign/list", json((user, body) -> signWeek(user)));
        routes.put("/api/sign/do", json(this::sign));
        routes.put("/api/step/levels", json(this::stepLevels));
        routes.put("/api/withdraw", json(this::withdraw));
        routes.put("/api/withdraw/history", json((user, body) -> page(user.withdrawals, body)));
        routes.put("/api/invite/friends", json((user, body) -> friends(user)));
        routes.put("/api/invite/bind", json(this::bindInviteCode));
        // The device-security requests: answers are Base64-encoded, what Crypto.decrypt reads.
        routes.put("/v2/r", (exchange, body) -> device(exchange, true));
        routes.put("/v2/s", (exchange, body) -> device(exchange, false));
    }

    /** Registers the query's device (did), or verifies a registered one with a new token. */
    private synchronized byte[] device(HttpExchange exchange, boolean register) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String did = query.getOrDefault("did", "");
        JsonObject answer = new JsonObject();
        if (register && !did.isEmpty()) {
            devices.add(did);
            answer.addProperty("did", did);
        } else if (!register && devices.contains(did)) {
            answer.addProperty("did", did);
            deviceTokens.put(did, UUID.randomUUID().toString());
            answer.addProperty("token", deviceTokens.get(did));
        } else {
            return new byte[0];
        }
        return java.util.Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts on a free port of 127.0.0.1 and points the app at it (system property king.server).
     */
    public static AppServer start() throws IOException {
        AppServer appServer = new AppServer();
        appServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        appServer.server.createContext("/", appServer::handle);
        appServer.server.start();
        System.setProperty("king.server", appServer.url());
        return appServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last login code sent to this phone (the SMS a user would read), or null. */
    public synchronized String lastCode(String phone) {
        return loginCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                status = 404;
                answer = "no such route".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = route.answer(exchange, body.toByteArray());
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Route json(JsonRoute route) {
        return (exchange, body) -> {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer = new JsonObject();
            synchronized (this) {
                try {
                    Object data = route.answer(identify(exchange), request);
                    answer.addProperty("ret", true);
                    answer.addProperty("code", 0);
                    answer.add("data", gson.toJsonTree(data));
                } catch (Refusal refusal) {
                    answer.addProperty("ret", false);
                    answer.addProperty("code", refusal.code);
                    answer.addProperty("msg", refusal.getMessage());
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        };
    }

    private User identify(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token != null) {
            User user = tokens.get(token);
            if (user == null) {
                throw new Refusal(401, "登录已失效");
            }
            return user;
        }
        String deviceId = exchange.getRequestHeaders().getFirst("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new Refusal(400, "缺少设备标识");
        }
        User guest = guests.get(deviceId);
        if (guest == null) {
            guest = newUser();
            guest.nickName = "游客" + guest.id;
            guests.put(deviceId, guest);
        }
        return guest;
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(10000 + users.size());
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            user.inviteCode = code.toString();
        } while (byInviteCode(user.inviteCode) != null);
        users.put(user.id, user);
        return user;
    }

    private User byInviteCode(String code) {
        for (User user : users.values()) {
            if (user.inviteCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static int number(JsonObject body, String key, int defaultValue) {
        try {
            return body.has(key) ? body.get(key).getAsInt() : defaultValue;
        } catch (RuntimeException e) {
            throw new Refusal(400, "参数错误: " + key);
        }
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private Object sendCode(User user, JsonObject body) {
        String phone = text(body, "phone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new Refusal(1001, "手机号格式错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        loginCodes.put(phone, code);
        System.out.println("[AppServer] login code for " + phone + ": " + code);
        return null;
    }

    /**
     * A right code logs in the phone's user; a new phone takes over the asking guest (with its
     * coins) when that guest has no phone yet.
     */
    private Object login(User user, JsonObject body) {
        String phone = text(body, "phone");
        String code = loginCodes.get(phone);
        if (code == null || !code.equals(text(body, "code"))) {
            throw new Refusal(1002, "验证码错误");
        }
        loginCodes.remove(phone);
        User account = phones.get(phone);
        if (account == null) {
            account = user.phone == null ? user : newUser();
            account.phone = phone;
            account.nickName = "用户" + phone.substring(phone.length() - 4);
            phones.put(phone, account);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("user", userInfo(account));
        return data;
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new HashMap<>();
        info.put("id", user.id);
        info.put("phone", user.phone);
        info.put("nickName", user.nickName);
        info.put("inviteCode", user.inviteCode);
        info.put("fromInviteCode", user.fromInviteCode);
        return info;
    }

    private Map<String, Object> myCoins(User user) {
        int today = 0;
        int total = 0;
        long dayStart = today().atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
        for (Map<String, Object> entry : user.log) {
            if ((Integer) entry.get("state") == 1) {
                int coins = (Integer) entry.get("coinNum");
                total += coins;
                if ((Long) entry.get("createTime") >= dayStart) {
                    today += coins;
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("todayAdd", today);
        data.put("coinsLess", user.coinsLess);
        data.put("coinsTotal", total);
        return data;
    }

    /** Adds income (state 1) of a reward type, or spending (state 2) when type is 0. */
    private void book(User user, int coins, int type) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("state", type == 0 ? 2 : 1);
        entry.put("coinNum", coins);
        entry.put("placeId", type);
        entry.put("createTime", clock.millis());
        user.log.add(entry);
        user.coinsLess += type == 0 ? -coins : coins;
    }

    private Object credit(User user, JsonObject body) {
        int coins = number(body, "coins", 0);
        int type = number(body, "type", 0);
        if (coins <= 0 || type < 1 || type > TYPE_MAX) {
            throw new Refusal(1004, "无效的奖励");
        }
        if (type == TYPE_STEP_EXCHANGE) {
            Set<Integer> open = openStepLevels(user);
            if (open.isEmpty()) {
                throw new Refusal(1005, "没有可兑换的步数");
            }
            user.stepLevelsTaken.addAll(open);
        }
        book(user, coins, type);
        return null;
    }

    /** Newest first; page counts from 1. */
    private List<Map<String, Object>> page(List<Map<String, Object>> list, JsonObject body) {
        int page = number(body, "page", 1);
        int size = number(body, "size", 10);
        if (page < 1 || size < 1) {
            throw new Refusal(400, "分页参数错误");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = list.size() - 1 - (page - 1) * size; i >= 0 && result.size() < size; i--) {
            result.add(list.get(i));
        }
        return result;
    }

    /** Each of the three slots holds a bubble again 30 minutes after it was claimed. */
    private List<Map<String, Object>> bubbles(User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (user.bubbleAt[i] > clock.millis()) {
                continue;
            }
            if (user.bubbleKeys[i] == null) {
                user.bubbleKeys[i] = UUID.randomUUID().toString();
                user.bubbleCoins[i] = 10 + random.nextInt(41);
            }
            Map<String, Object> bubble = new HashMap<>();
            bubble.put("index", i);
            bubble.put("coinUniq", user.bubbleKeys[i]);
            bubble.put("coins", user.bubbleCoins[i]);
            result.add(bubble);
        }
        return result;
    }

    private Object claimBubble(User user, JsonObject body) {
        String key = text(body, "coinUniq");
        for (int i = 0; i < 3; i++) {
            if (key.equals(user.bubbleKeys[i]) && user.bubbleAt[i] <= clock.millis()) {
                book(user, user.bubbleCoins[i], TYPE_RANDOM);
                user.bubbleKeys[i] = null;
                user.bubbleAt[i] = clock.millis() + BUBBLE_WAIT;
                return null;
            }
        }
        throw new Refusal(1006, "金币已领取");
    }

    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.BASIC_ISO_DATE;

    /** Monday to Sunday of this week; status 1 signed, 2 missed (a past day), 0 not yet. */
    private List<Map<String, Object>> signWeek(User user) {
        LocalDate today = today();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        List<Map<String, Object>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            Map<String, Object> item = new HashMap<>();
            item.put("id", Integer.parseInt(day.format(DAY_ID)));
            item.put("dayIndex", i + 1);
            item.put("coins", SIGN_COINS[i]);
            item.put("isToday", day.equals(today) ? 1 : 0);
            item.put("signStatus", user.signedDays.contains(day) ? 1 : day.isBefore(today) ? 2 : 0);
            week.add(item);
        }
        return week;
    }

    /** Signs today or makes up a missed day of this week; answers the coins credited. */
    private Object sign(User user, JsonObject body) {
        LocalDate day;
        try {
            day = LocalDate.parse(text(body, "id"), DAY_ID);
        } catch (RuntimeException e) {
            throw new Refusal(400, "参数错误: id");
        }
        LocalDate today = today();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        if (day.isBefore(monday) || day.isAfter(today)) {
            throw new Refusal(1007, "不能签到这一天");
        }
        if (!user.signedDays.add(day)) {
            throw new Refusal(1008, "已经签到过了");
        }
        int coins = SIGN_COINS[day.getDayOfWeek().getValue() - 1];
        book(user, coins, TYPE_SIGN);
        return coins;
    }

    private Set<Integer> openStepLevels(User user) {
        Set<Integer> open = new HashSet<>();
        if (today().equals(user.stepDay)) {
            for (int i = 0; i < STEP_THRESHOLDS.length; i++) {
                if (user.steps > STEP_THRESHOLDS[i] && !user.stepLevelsTaken.contains(i)) {
                    open.add(i);
                }
            }
        }
        return open;
    }

    /**
     * Keeps today's step count; coins[i] is the level's coins once taken today, enable tells that a
     * reached level is still open.
     */
    private Object stepLevels(User user, JsonObject body) {
        if (!today().equals(user.stepDay)) {
            user.stepDay = today();
            user.stepLevelsTaken.clear();
        }
        user.steps = number(body, "steps", 0);
        int[] coins = new int[STEP_COINS.length];
        for (int i = 0; i < coins.length; i++) {
            coins[i] = user.stepLevelsTaken.contains(i) ? STEP_COINS[i] : 0;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("coins", coins);
        data.put("enable", !openStepLevels(user).isEmpty());
        return data;
    }

    /** 10000 coins make 1 yuan; the order waits for approval (state 0). */
    private Object withdraw(User user, JsonObject body) {
        int coins = number(body, "coins", 0);
        if (coins < 10000 || coins % 10000 != 0) {
            throw new Refusal(1009, "提现金额错误");
        }
        if (user.coinsLess < coins) {
            throw new Refusal(1003, "金币不足");
        }
        book(user, coins, 0);
        Map<String, Object> order = new HashMap<>();
        order.put("state", 0);
        order.put("money", coins / 10000);
        order.put("coins", coins);
        order.put("createTime", clock.millis());
        user.withdrawals.add(order);
        return new HashMap<>();
    }

    private Object friends(User user) {
        int count = 0;
        for (User other : users.values()) {
            if (user.inviteCode.equals(other.fromInviteCode)) {
                count++;
            }
        }
        int sum = 0;
        for (Map<String, Object> entry : user.log) {
            if ((Integer) entry.get("placeId") == TYPE_INVITE_FRIEND) {
                sum += (Integer) entry.get("coinNum");
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("friendCount", count);
        data.put("inviteGoldsSum", sum);
        return data;
    }

    /** Credits the user for entering an inviter's code, and the inviter for the friend. */
    private Object bindInviteCode(User user, JsonObject body) {
        User inviter = byInviteCode(text(body, "code"));
        if (inviter == null) {
            throw new Refusal(1010, "邀请码不存在");
        }
        if (inviter == user) {
            throw new Refusal(1011, "不能填写自己的邀请码");
        }
        if (!user.fromInviteCode.isEmpty()) {
            throw new Refusal(1012, "已经填写过邀请码");
        }
        user.fromInviteCode = inviter.inviteCode;
        book(user, INVITE_BIND_COINS, TYPE_INPUT_INVITE);
        book(inviter, INVITE_FRIEND_COINS, TYPE_INVITE_FRIEND);
        return INVITE_BIND_COINS;
    }
}
