/*
 * Part of the platform server stand-in (see PlatformServer): accounts, tokens, SMS codes, login,
 * logout and the game's settings.
 */
package platform.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi {
    /** One platform account. */
    public static class Account {
        public final String username;
        public String password;
        public String mobile = "";
        public String openid = "";
        public String birthday = "";
        public final int uid;
        public final String appuid;

        Account(String username, String password, int uid) {
            this.username = username;
            this.password = password;
            this.uid = uid;
            this.appuid = "u" + uid;
        }
    }

    private final PlatformServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUid = 10001;
    private boolean clientLoginOpen = true;
    private String group = "";
    private String serviceQq = "";
    private String serviceTel = "";
    private List<Map<String, String>> payChannels = new ArrayList<>();

    AccountApi(PlatformServer server) {
        this.server = server;
        server.route("user/login", this::login);
        server.route("member/al", this::memberLogin);
        server.route("user/logout", this::logout);
        server.route("sms/code", this::smsCode);
        server.route("index/cal", p -> map("is_open", clientLoginOpen ? "1" : "0"));
        server.route("game/msg", this::gameMsg);
    }

    // ---- for callers ----------------------------------------------------------------------

    /** Creates an account as a registration would; throws when the name is taken. */
    public synchronized Account register(String username, String password) throws PlatformServer.ApiError {
        if (find(username) != null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_EXISTS, "账号已存在");
        }
        Account account = new Account(username, password, nextUid++);
        accounts.put(username, account);
        return account;
    }

    public synchronized Account account(String usernameOrMobile) {
        return find(usernameOrMobile);
    }

    /** The last SMS code sent to this number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized void setClientLoginOpen(boolean open) {
        clientLoginOpen = open;
    }

    public synchronized void setGameSettings(String group, String serviceQq, String serviceTel) {
        this.group = group;
        this.serviceQq = serviceQq;
        this.serviceTel = serviceTel;
    }

    /** The game's pay channels, each a key that the pay view knows and a name it shows. */
    public synchronized void addPayChannel(String key, String name) {
        Map<String, String> channel = new LinkedHashMap<>();
        channel.put("key", key);
        channel.put("name", name);
        payChannels.add(channel);
    }

    // ---- for the other parts of the stand-in --------------------------------------------

    Account find(String usernameOrMobile) {
        Account a = accounts.get(usernameOrMobile);
        if (a != null || usernameOrMobile.isEmpty()) {
            return a;
        }
        for (Account each : accounts.values()) {
            if (usernameOrMobile.equals(each.mobile)) {
                return each;
            }
        }
        return null;
    }

    /** The account that holds this token; an unknown or ended token is refused. */
    Account byToken(String token) throws PlatformServer.ApiError {
        String username = tokens.get(token);
        if (username == null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_TOKEN, "登录已失效，请重新登录");
        }
        return accounts.get(username);
    }

    /** Checks a code sent to the number; a code is used once. */
    void checkSmsCode(String mobile, String code) throws PlatformServer.ApiError {
        String expected = smsCodes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_CODE, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** The login answer (GameUserResult) with a new token. */
    Map<String, Object> loginResult(Account account) {
        String token = server.newToken();
        tokens.put(token, account.username);
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("app_username", account.username);
        r.put("app_sign", PlatformServer.sign(account.username, String.valueOf(time), token));
        r.put("app_logintime", time);
        r.put("uid", account.uid);
        r.put("mobile", account.mobile);
        r.put("app_uid", account.appuid);
        r.put("birthday", account.birthday);
        r.put("token", token);
        return r;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- routes ---------------------------------------------------------------------------

    private Object login(PlatformServer.Params p) throws PlatformServer.ApiError {
        String username = p.require("username");
        String password = p.require("password");
        if ("1".equals(p.get("is_mobile"))) {
            checkSmsCode(username, password);
            Account account = find(username);
            if (account == null) {
                account = register("m" + username, "");
                account.mobile = username;
            }
            return loginResult(account);
        }
        Account account = find(username);
        if (account == null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_NO_ACCOUNT, "账号不存在");
        }
        if (!account.password.equals(password)) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_PASSWORD, "密码错误");
        }
        return loginResult(account);
    }

    /** Login by the platform app's openid (login_type 0), or again by a token it issued. */
    private Object memberLogin(PlatformServer.Params p) throws PlatformServer.ApiError {
        if ("0".equals(p.get("login_type")) && !p.get("openid").isEmpty()) {
            String openid = p.get("openid");
            for (Account each : accounts.values()) {
                if (openid.equals(each.openid)) {
                    return loginResult(each);
                }
            }
            Account account = register("sw" + openid, "");
            account.openid = openid;
            return loginResult(account);
        }
        Account account = byToken(p.require("token"));
        tokens.remove(p.get("token"));
        return loginResult(account);
    }

    private Object logout(PlatformServer.Params p) throws PlatformServer.ApiError {
        String username = p.require("username");
        tokens.values().removeIf(username::equals);
        return map("msg", "已退出");
    }

    private Object smsCode(PlatformServer.Params p) throws PlatformServer.ApiError {
        String mobile = p.require("mobile");
        String code = String.format("%06d", server.random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code is only written to the log and kept for lastSmsCode. No SMS goes out, though
        // the answer says one was sent.
        PlatformServer.LOG.info("SMS code for " + mobile + " (type " + p.get("type") + "): " + code);
        return map("msg", "验证码已发送");
    }

    private Object gameMsg(PlatformServer.Params p) {
        return map("group", group, "service_qq", serviceQq, "service_tel", serviceTel, "pay_config", payChannels);
    }
}
