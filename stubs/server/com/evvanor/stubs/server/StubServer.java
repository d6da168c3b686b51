/*
 * Stand-in for the game company's HTTP server (accounts, SMS codes, real-name checks, init config,
 * game list, pay page), which tests cannot reach. It runs in-process on 127.0.0.1 (port 0), speaks
 * the SDK's wire format (query ct/ac/ts/p, AES with the key from ts, the {code,msg,data{d,ts}}
 * envelope) through the SDK's own EncoderUtil/EncryptionUtil/StringUtils, keeps accounts in memory
 * and computes every answer from the request. Test code only, not part of the SDK.
 *
 * JSON is org.json, i.e. Android's copy in android-all: the server is started from Robolectric
 * tests (and the Robolectric start), whose sandbox supplies it.
 */
package com.evvanor.stubs.server;

import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.verify.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** The system property the SDK's Constants reads for its base URLs. */
    private static final String URL_PROPERTY = "dalvotor.server.url";
    /** Login sign = md5(uid + timestamp + SIGN_KEY), as a game server would check it. */
    public static final String SIGN_KEY = "stub-server-sign-key";
    /** An SMS code stays valid this many seconds. */
    private static final int CODE_SECONDS = 300;

    // ---- init config (ct=init), set by the caller before init ----
    /** Envelope code of init; non-zero makes init fail with initMsg. */
    public int initCode = 0;
    public String initMsg = "";
    public int phoneLoginCfg = 1;
    public int regAutoPasswdCfg = 1;
    public int regUiCfg = 0;
    /** null = a page on this server. */
    public String helpUrl;
    public String agreementUrl;
    public String secretUrl;
    private JSONObject initNotice;
    private JSONObject loginNotice;
    private JSONArray floatMenus = new JSONArray();
    private JSONObject floatAd;

    // ---- copied into every new account (see Account for the meaning) ----
    public int loginRealNameCfg = 0;
    public int chargeLimitViewCfg = 0;
    public int chargeLimit = 0;
    public String wallowStatus = "0";
    public String wallowMsg = "";
    /** wallow {status, msg} added to a real_name answer for someone under 18; status 0 = not added. */
    public int minorWallowStatus = 0;
    public String minorWallowMsg = "";
    /** false: a real_name answer leaves out the age. */
    public boolean realNameAge = true;

    private final List<Account> accounts = new ArrayList<Account>();
    private int nextUid = 10001;
    /** phone -> {code, code_sign, timeout} of the last send, until used. */
    private final Map<String, String[]> codes = new LinkedHashMap<String, String[]>();
    private final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
    /** {game_name, game_url, game_url_type, game_icon, game_info}; an icon starting with "/" is on this server. */
    private final List<String[]> games = new ArrayList<String[]>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** Image URL -> times it was fetched. */
    private final Map<String, Integer> imageFetches = new ConcurrentHashMap<String, Integer>();
    private final Random random = new SecureRandom();
    private int nextOrder = 1;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private static byte[] png;

    public StubServer() {
        games.add(new String[]{"星辰传说", "http://game.portal.example/xccs", "1", "/img/game1.png", "角色扮演, 立即开始"});
        games.add(new String[]{"天空之城", "http://game.portal.example/download/tkzc.apk", "3", "/img/game2.png", "休闲冒险, 下载即玩"});
        games.add(new String[]{"剑影江湖", "", "0", "/img/game3.png", "武侠动作, 即将上线"});
    }

    /** Starts a server and points the SDK at it (system property dalvotor.server.url). */
    public static StubServer startForSdk() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty(URL_PROPERTY, stub.start());
        return stub;
    }

    /** Starts on 127.0.0.1, a free port; returns the base URL http://127.0.0.1:PORT. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    /** Stops the server; clears dalvotor.server.url if it points here. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        if (baseUrl.equals(System.getProperty(URL_PROPERTY))) {
            System.clearProperty(URL_PROPERTY);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** A PNG served by this server (any name). */
    public String imageUrl(String name) {
        return baseUrl + "/img/" + name + ".png";
    }

    /** A small HTML page served by this server (any name). */
    public String pageUrl(String name) {
        return baseUrl + "/page/" + name;
    }

    // ---- init config setters ----

    public synchronized void setInitNotice(String title, String content, String image, String landImage,
                                           String url, String urlType) {
        try {
            initNotice = new JSONObject().put("title", title).put("content", content).put("image", image)
                    .put("land_image", landImage).put("url", url).put("url_type", urlType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void setLoginNotice(String title, String content) {
        try {
            loginNotice = new JSONObject().put("title", title).put("content", content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a float-ball menu; icon URLs may be imageUrl(...). */
    public synchronized void addFloatMenu(String name, String icon, String icon2) {
        try {
            floatMenus.put(new JSONObject().put("name", name).put("icon", icon).put("icon2", icon2));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The float ad image URL; null = no float_ad. */
    public synchronized void setFloatAd(String imageUrl) {
        try {
            floatAd = imageUrl == null ? null : new JSONObject().put("menu_ad_image_url", imageUrl);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a game_zone entry; urlType "1" start, "3" download, else coming soon. */
    public synchronized void addGame(String name, String url, String urlType, String icon, String info) {
        games.add(new String[]{name, url, urlType, icon, info});
    }

    public synchronized void clearGames() {
        games.clear();
    }

    // ---- accounts ----

    /** Creates an account as a register would, with the defaults above. */
    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(nextUid++, name, password);
        account.loginRealNameCfg = loginRealNameCfg;
        account.chargeLimitViewCfg = chargeLimitViewCfg;
        account.chargeLimit = chargeLimit;
        account.wallowStatus = wallowStatus;
        account.wallowMsg = wallowMsg;
        accounts.add(account);
        return account;
    }

    /** The account with this name, else the one with this bound phone; null if none. */
    public synchronized Account account(String nameOrPhone) {
        for (Account a : accounts) {
            if (a.name.equals(nameOrPhone)) {
                return a;
            }
        }
        return byPhone(nameOrPhone);
    }

    private synchronized Account accountById(int uid) {
        for (Account a : accounts) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** SMS gateway stand-in: the last code sent to this phone, null if none. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---- what was received ----

    /** Requests with this ct and ac (ac null = requests without ac, e.g. init, send_code). */
    public List<Request> requests(String ct, String ac) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests) {
            if (ct.equals(r.ct) && (ac == null ? r.ac == null || r.ac.isEmpty() : ac.equals(r.ac))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request with this ct and ac, null if none. */
    public Request lastRequest(String ct, String ac) {
        List<Request> list = requests(ct, ac);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** How often the image at this URL (see imageUrl) was fetched. */
    public int imageFetches(String url) {
        Integer n = imageFetches.get(url);
        return n == null ? 0 : n;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new LinkedHashMap<String, String>();
            // The client does not URL-encode its values, so the raw query is read as it is.
            parseFields(exchange.getRequestURI().getRawQuery(), query, false);
            String body = readBody(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("form-urlencoded")) {
                parseFields(body, query, true);
            }

            String ct = query.get("ct");
            if (ct == null) {
                if (path.startsWith("/img/")) {
                    imageFetches.merge(baseUrl + path, 1, Integer::sum);
                    send(exchange, "image/png", png());
                } else {
                    send(exchange, "text/html; charset=utf-8", page(path, "<p>" + escape(path) + "</p>"));
                }
                return;
            }
            String ac = query.get("ac");
            String p = query.get("p");
            String ts = query.get("ts");
            JSONObject params = new JSONObject();
            boolean decrypted = false;
            if (p != null && ts != null) {
                try {
                    params = new JSONObject(EncryptionUtil.decrypt(p, key(ts)));
                    decrypted = true;
                } catch (Exception e) {
                    System.out.println("[stub server] p does not decrypt: " + e);
                }
            }
            requests.add(new Request(ct, ac, query, params));

            if ("wap".equals(ct) && "newPay".equals(ac)) {
                send(exchange, "text/html; charset=utf-8", payPage(decrypted, params));
            } else if (p != null && !decrypted) {
                send(exchange, "application/json; charset=utf-8", refuse("参数错误"));
            } else {
                send(exchange, "application/json; charset=utf-8", answer(ct, ac, params));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parseFields(String raw, Map<String, String> into, boolean decode) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            if (decode) {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            }
            if (!into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- wire format ----

    /** key = getEvenStr(md5(ts) + md5(ts)), as the SDK derives it. */
    static String key(String ts) {
        String md5 = EncoderUtil.encodeByMD5(ts);
        return StringUtils.getEvenStr(md5 + md5);
    }

    private static String envelope(int code, String msg, Object payload) throws JSONException {
        String ts = "" + System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject();
        data.put("d", EncryptionUtil.encrypt(payload.toString(), key(ts)));
        data.put("ts", ts);
        return new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
    }

    private static String ok(Object payload) throws JSONException {
        return envelope(0, "", payload);
    }

    private static String refuse(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg).toString();
    }

    // ---- endpoints ----

    private synchronized String answer(String ct, String ac, JSONObject in) throws JSONException {
        String route = ac == null || ac.isEmpty() ? ct : ct + "/" + ac;
        switch (route) {
            case "init":
                return init();
            case "user/login":
                return login(in);
            case "user/register":
                return register(in);
            case "user/forgot_pwd":
                return forgotPassword(in);
            case "send_code":
                return sendCode(in);
            case "user/real_name":
                return realName(in);
            case "user/bind_phone":
                return bindPhone(in);
            case "user/unbind_phone":
                return unbindPhone(in);
            case "user/bind_mail":
                return bindMail(in);
            case "user/unbind_mail":
                return unbindMail(in);
            case "user/password":
                return password(in);
            case "user/charge_limit":
                return setChargeLimit(in);
            case "cfg/charge_limit":
                return getChargeLimit(in);
            case "user/charge_check":
                return chargeCheck(in);
            case "user/user_info":
                return userInfo(in);
            case "user/update_info":
                return updateInfo(in);
            case "user/login_device":
                return loginDevice(in);
            case "cfg/zone":
                return ok(zones());
            case "cfg/occupation":
                return ok(new JSONArray().put("学生").put("IT").put("教师").put("医生").put("公务员").put("其他"));
            case "extra_api/game_zone":
                return gameZone();
            case "log/putin_log":
            case "wallow/report":
                return ok(new JSONObject());
            default:
                return refuse("不支持的请求");
        }
    }

    private String init() throws JSONException {
        JSONObject d = new JSONObject();
        d.put("phone_login_cfg", phoneLoginCfg);
        d.put("reg_auto_passwd_cfg", regAutoPasswdCfg);
        d.put("reg_ui_cfg", regUiCfg);
        if (initNotice != null) {
            d.put("init_notice", initNotice);
        }
        if (loginNotice != null) {
            d.put("login_notice", loginNotice);
        }
        if (floatMenus.length() > 0) {
            d.put("float_menus", floatMenus);
        }
        if (floatAd != null) {
            d.put("float_ad", floatAd);
        }
        d.put("help_url", helpUrl != null ? helpUrl : pageUrl("help"));
        d.put("agreement_url", agreementUrl != null ? agreementUrl : pageUrl("agreement"));
        d.put("secret_url", secretUrl != null ? secretUrl : pageUrl("secret"));
        // Also on failure, so that the client can read code and msg from the envelope.
        return envelope(initCode, initMsg, d);
    }

    /** mode 0: account (name or bound phone) + password; mode 1: phone + SMS code. */
    private String login(JSONObject in) throws JSONException {
        int mode = in.optInt("mode");
        String nameOrPhone = in.optString("account");
        Account account;
        if (mode == 0) {
            if (nameOrPhone.isEmpty()) {
                return refuse("请输入账号");
            }
            account = account(nameOrPhone);
            if (account == null) {
                return refuse("账号不存在");
            }
            if (!account.password.equals(in.optString("password"))) {
                return refuse("密码错误");
            }
        } else if (mode == 1) {
            account = byPhone(nameOrPhone);
            if (account == null) {
                return refuse("该手机号未注册");
            }
            String bad = useCode(nameOrPhone, in);
            if (bad != null) {
                return refuse(bad);
            }
        } else {
            return refuse("不支持的登录方式");
        }
        return loggedIn(account, in);
    }

    /** mode 0: name + password; mode 1: phone + SMS code (the name is the phone); real_name/id_number when given. */
    private String register(JSONObject in) throws JSONException {
        int mode = in.optInt("mode");
        boolean withRealName = in.has("id_number");
        if (withRealName) {
            String bad = checkIdentity(in.optString("real_name"), in.optString("id_number"));
            if (bad != null) {
                return refuse(bad);
            }
        }
        Account account;
        if (mode == 0) {
            String name = in.optString("account");
            String password = in.optString("password");
            if (name.isEmpty()) {
                return refuse("请输入账号");
            }
            if (password.isEmpty()) {
                return refuse("请输入密码");
            }
            if (account(name) != null) {
                return refuse("该账号已被注册");
            }
            account = addAccount(name, password);
        } else if (mode == 1) {
            String phone = in.optString("account");
            if (!phone.matches("1\\d{10}")) {
                return refuse("手机号码格式不正确");
            }
            if (account(phone) != null) {
                return refuse("该手机号已被注册");
            }
            String bad = useCode(phone, in);
            if (bad != null) {
                return refuse(bad);
            }
            account = addAccount(phone, randomPassword());
            account.phone = phone;
        } else {
            return refuse("不支持的注册方式");
        }
        if (withRealName) {
            setIdentity(account, in.optString("real_name"), in.optString("id_number"));
        }
        return loggedIn(account, in);
    }

    /** The login/register payload (keys fixed in COMMON.md); records the device. */
    private String loggedIn(Account account, JSONObject in) throws JSONException {
        String device = in.optString("device");
        account.devices.remove(device);
        account.devices.put(device, new String[]{in.optString("model"), now()});

        String timestamp = "" + System.currentTimeMillis() / 1000;
        JSONObject d = new JSONObject();
        d.put("uid", account.uid);
        d.put("name", account.name);
        d.put("password", account.password);
        d.put("phone", account.phone);
        d.put("sign", EncoderUtil.encodeByMD5(account.uid + timestamp + SIGN_KEY));
        d.put("timestamp", timestamp);
        d.put("charge_limit", account.chargeLimit);
        d.put("real_name_status", account.realNameStatus);
        // A verified account is not asked again.
        d.put("login_real_name_cfg", account.realNameStatus == 1 ? 0 : account.loginRealNameCfg);
        d.put("charge_limit_view_cfg", account.chargeLimitViewCfg);
        d.put("gm_url", pageUrl("gm"));
        d.put("age", account.age);
        d.put("real_pi", account.realNameStatus == 1 ? EncoderUtil.encodeByMD5(account.idNumber) : "");
        d.put("from_id", 0);
        d.put("wallow_cfg", new JSONObject().put("status", account.wallowStatus).put("msg", account.wallowMsg));
        return ok(d);
    }

    private String forgotPassword(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        String password = in.optString("new_password");
        Account account = byPhone(phone);
        if (account == null) {
            return refuse("该手机号未绑定账号");
        }
        if (password.isEmpty()) {
            return refuse("请输入新密码");
        }
        String bad = useCode(phone, in);
        if (bad != null) {
            return refuse(bad);
        }
        account.password = password;
        return envelope(0, "密码修改成功", new JSONObject().put("name", account.name).put("password", password));
    }

    /**
     * pos 1 phone login, 7 forgot password, 4 unbind: the phone must be bound; 2 register, 3 bind:
     * it must be free. The code goes to stdout and to lastCode(phone).
     */
    private String sendCode(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        int pos = in.optInt("pos");
        if (!phone.matches("1\\d{10}")) {
            return refuse("手机号码格式不正确");
        }
        if ((pos == 1 || pos == 4 || pos == 7) && byPhone(phone) == null) {
            return refuse(pos == 1 ? "该手机号未注册" : "该手机号未绑定账号");
        }
        if (pos == 2 && account(phone) != null) {
            return refuse("该手机号已被注册");
        }
        if (pos == 3 && byPhone(phone) != null) {
            return refuse("该手机号已被绑定");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String timeout = "" + (System.currentTimeMillis() / 1000 + CODE_SECONDS);
        String sign = EncoderUtil.encodeByMD5(phone + code + timeout);
        codes.put(phone, new String[]{code, sign, timeout});
        lastCodes.put(phone, code);
        System.out.println("[SMS stand-in] to " + phone + ": 验证码 " + code + " (pos " + pos + ")");
        return envelope(0, "验证码已发送", new JSONObject().put("code_sign", sign).put("timeout", timeout));
    }

    /** Checks code/code_sign against the last send to this phone and uses it up; returns the refusal or null. */
    private String useCode(String phone, JSONObject in) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(in.optString("code")) || !sent[1].equals(in.optString("code_sign"))) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() / 1000 > Long.parseLong(sent[2])) {
            return "验证码已过期, 请重新获取";
        }
        codes.remove(phone);
        return null;
    }

    private String realName(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        String bad = checkIdentity(in.optString("real_name"), in.optString("id_number"));
        if (bad != null) {
            return refuse(bad);
        }
        setIdentity(account, in.optString("real_name"), in.optString("id_number"));
        JSONObject d = new JSONObject().put("real_name_status", 1);
        if (realNameAge) {
            d.put("age", account.age);
        }
        if (account.age < 18 && minorWallowStatus != 0) {
            d.put("wallow", new JSONObject().put("status", minorWallowStatus).put("msg", minorWallowMsg));
        }
        return envelope(0, "实名认证成功", d);
    }

    /** The birth date in an 18-character ID number (characters 7-14), null if it has none. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    private static String checkIdentity(String realName, String idNumber) {
        if (realName.trim().isEmpty()) {
            return "请输入真实姓名";
        }
        if (birthDate(idNumber) == null) {
            return "身份证号码不正确";
        }
        return null;
    }

    private static void setIdentity(Account account, String realName, String idNumber) {
        LocalDate birth = birthDate(idNumber);
        account.realName = realName;
        account.idNumber = idNumber;
        account.birthday = birth.toString();
        account.age = Period.between(birth, LocalDate.now()).getYears();
        account.realNameStatus = 1;
    }

    private String bindPhone(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        String phone = in.optString("phone");
        if (account == null) {
            return refuse("用户不存在");
        }
        if (!account.phone.isEmpty()) {
            return refuse("该账号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return refuse("该手机号已被绑定");
        }
        String bad = useCode(phone, in);
        if (bad != null) {
            return refuse(bad);
        }
        account.phone = phone;
        return envelope(0, "绑定成功", new JSONObject().put("phone", phone));
    }

    private String unbindPhone(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        String phone = in.optString("phone");
        if (account == null) {
            return refuse("用户不存在");
        }
        if (account.phone.isEmpty()) {
            return refuse("该账号未绑定手机");
        }
        if (!account.phone.equals(phone)) {
            return refuse("手机号与绑定的不一致");
        }
        String bad = useCode(phone, in);
        if (bad != null) {
            return refuse(bad);
        }
        account.phone = "";
        return envelope(0, "解绑成功", new JSONObject().put("phone", ""));
    }

    /** msg "" on success: the client then shows its "mail sent" dialog. */
    private String bindMail(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        String email = in.optString("email");
        if (account == null) {
            return refuse("用户不存在");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse("邮箱格式不正确");
        }
        account.email = email;
        return envelope(0, "", new JSONObject().put("email", email));
    }

    private String unbindMail(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        if (account.email.isEmpty()) {
            return refuse("该账号未绑定邮箱");
        }
        account.email = "";
        return envelope(0, "", new JSONObject().put("email", ""));
    }

    /** mode 0: old_password + new_password; mode 1: SMS code to the bound phone + new_password. */
    private String password(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        String password = in.optString("new_password");
        if (account == null) {
            return refuse("用户不存在");
        }
        if (password.isEmpty()) {
            return refuse("请输入新密码");
        }
        if (in.optInt("mode") == 0) {
            if (!account.password.equals(in.optString("old_password"))) {
                return refuse("原密码错误");
            }
        } else {
            if (account.phone.isEmpty()) {
                return refuse("该账号未绑定手机");
            }
            String bad = useCode(account.phone, in);
            if (bad != null) {
                return refuse(bad);
            }
        }
        account.password = password;
        return envelope(0, "密码修改成功", new JSONObject().put("password", password));
    }

    /** Sets the recharge limit to count (0 = none). */
    private String setChargeLimit(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        int count = in.optInt("count", -1);
        if (account == null) {
            return refuse("用户不存在");
        }
        if (count < 0) {
            return refuse("充值限额不正确");
        }
        account.chargeLimit = count;
        return envelope(0, "设置成功", new JSONObject().put("charge_limit", count));
    }

    private String getChargeLimit(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        return ok(new JSONObject().put("charge_limit", account.chargeLimit));
    }

    /** status 1 = the amount may be paid, 0 = over the account's limit (0 = no limit). */
    private String chargeCheck(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        int money = in.optInt("charge_money");
        boolean pass = account.chargeLimit == 0 || money <= account.chargeLimit;
        JSONObject d = new JSONObject();
        d.put("user_id", account.uid);
        d.put("charge_money", money);
        d.put("charge_limit", account.chargeLimit);
        d.put("status", pass ? 1 : 0);
        d.put("msg", pass ? "" : "超出充值限额");
        return ok(d);
    }

    private String userInfo(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        JSONObject d = new JSONObject();
        d.put("birthday", account.birthday);
        d.put("sex", account.sex);
        d.put("occupation", account.occupation);
        d.put("province", account.province);
        d.put("city", account.city);
        d.put("email", account.email);
        return ok(d);
    }

    private String updateInfo(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        account.province = in.optString("province");
        account.city = in.optString("city");
        account.sex = in.optString("sex");
        account.occupation = in.optString("occupation");
        return envelope(0, "保存成功", new JSONObject());
    }

    /** The other devices this account logged in from, newest first. */
    private String loginDevice(JSONObject in) throws JSONException {
        Account account = accountById(in.optInt("user_id"));
        if (account == null) {
            return refuse("用户不存在");
        }
        String current = in.optString("device");
        List<String> ids = new ArrayList<String>(account.devices.keySet());
        JSONArray list = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (!ids.get(i).equals(current)) {
                String[] dev = account.devices.get(ids.get(i));
                list.put(new JSONObject().put("name", dev[0]).put("time", dev[1]));
            }
        }
        return ok(list);
    }

    private static JSONArray zones() throws JSONException {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("province", "广东").put("city", new JSONArray().put("广州").put("深圳").put("珠海")));
        list.put(new JSONObject().put("province", "浙江").put("city", new JSONArray().put("杭州").put("宁波")));
        list.put(new JSONObject().put("province", "北京"));
        return list;
    }

    private String gameZone() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] g : games) {
            list.put(new JSONObject().put("game_name", g[0]).put("game_url", g[1]).put("game_url_type", g[2])
                    .put("game_icon", g[3].startsWith("/") ? baseUrl + g[3] : g[3]).put("game_info", g[4]));
        }
        return ok(new JSONObject().put("game", list));
    }

    /**
     * ct=wap&ac=newPay, opened in the pay WebView: a page showing the order, whose buttons hand
     * {type, code_url, ...} to window.dalvotorWapPay.qrcodePay. Nothing here marks an order paid.
     */
    private synchronized String payPage(boolean decrypted, JSONObject in) throws JSONException {
        if (!decrypted) {
            return page("支付失败", "<p>订单参数错误</p>");
        }
        String sign = EncoderUtil.encodeByMD5(in.optString("uid") + in.optString("server_id")
                + in.optString("server_name") + in.optString("role_id") + in.optString("callback_info")
                + in.optString("notify_url") + in.optString("timestamp"));
        if (!sign.equals(in.optString("sign"))) {
            return page("支付失败", "<p>订单签名错误</p>");
        }
        String orderId = "SO" + in.optString("timestamp") + String.format(Locale.US, "%04d", nextOrder++);
        String amount = String.format(Locale.US, "%.2f", in.optDouble("fee", 0) / 100);
        String product = in.optString("product_name");
        JSONObject orders = new JSONObject();
        for (String type : new String[]{"wxpay", "alipay"}) {
            orders.put(type, new JSONObject().put("type", type).put("code_url", baseUrl + "/scan/" + type + "/" + orderId)
                    .put("order_id", orderId).put("amount", amount).put("product_name", product));
        }
        String body = "<p>商品: <span id=\"product\">" + escape(product) + "</span></p>\n"
                + "<p>金额: <span id=\"amount\">" + amount + "</span> 元</p>\n"
                + "<p>订单号: <span id=\"order\">" + orderId + "</span></p>\n"
                + "<button id=\"wxpay\" onclick=\"pay('wxpay')\">微信扫码支付</button>\n"
                + "<button id=\"alipay\" onclick=\"pay('alipay')\">支付宝扫码支付</button>\n"
                + "<script>\nvar orders = " + orders + ";\n"
                + "function pay(type) { window.dalvotorWapPay.qrcodePay(JSON.stringify(orders[type])); }\n"
                + "</script>";
        return page("订单支付", body);
    }

    // ---- small helpers ----

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n"
                + "<body><h3>" + escape(title) + "</h3>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A 48x48 solid orange PNG (built once with java.util.zip). */
    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            int size = 48;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < size; y++) {
                deflater.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    deflater.write(0xF5);
                    deflater.write(0x8A);
                    deflater.write(0x23);
                }
            }
            deflater.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}; // 8-bit RGB
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
