/*
 * Part of the platform server stand-in (see PlatformServer): small accounts per account and game.
 */
package platform.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmallAccountApi {
    public static final int LIMIT = 10;

    /** One small account: what the game sees as the player. */
    public static class SmallAccount {
        public final String gid;
        public String nickname;
        public String loginTime = "";
        final String owner;

        SmallAccount(String gid, String owner, String nickname) {
            this.gid = gid;
            this.owner = owner;
            this.nickname = nickname;
        }
    }

    private final PlatformServer server;
    /** owner username + "/" + game id → small accounts. */
    private final Map<String, List<SmallAccount>> byOwnerAndGame = new HashMap<>();
    private int nextGid = 50001;
    private String introduce = "一个账号可以创建多个小号，每个小号在游戏里是独立的角色。";

    SmallAccountApi(PlatformServer server) {
        this.server = server;
        server.route("trumpet/tl", this::list);
        server.route("trumpet/tct", this::choose);
        server.route("trumpet/at", this::add);
        server.route("trumpet/un", this::rename);
        server.route("trumpet/gti", p -> AccountApi.map("introduce", introduce));
    }

    // ---- for callers ----------------------------------------------------------------------

    public synchronized SmallAccount add(String username, String gameid, String nickname) throws PlatformServer.ApiError {
        List<SmallAccount> list = listOf(username, gameid);
        if (list.size() >= LIMIT) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_LIMIT, "小号数量已达上限");
        }
        SmallAccount small = new SmallAccount(String.valueOf(nextGid++), username, nickname);
        list.add(small);
        return small;
    }

    public synchronized List<SmallAccount> of(String username, String gameid) {
        return new ArrayList<>(listOf(username, gameid));
    }

    public synchronized void setIntroduce(String text) {
        introduce = text;
    }

    // ---- routes ---------------------------------------------------------------------------

    private List<SmallAccount> listOf(String username, String gameid) {
        return byOwnerAndGame.computeIfAbsent(username + "/" + gameid, k -> new ArrayList<>());
    }

    private SmallAccount find(AccountApi.Account owner, String gameid, String gid) throws PlatformServer.ApiError {
        for (SmallAccount each : listOf(owner.username, gameid)) {
            if (each.gid.equals(gid)) {
                return each;
            }
        }
        throw new PlatformServer.ApiError(PlatformServer.ERR_NOT_FOUND, "小号不存在");
    }

    private Map<String, Object> view(SmallAccount small) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", small.gid);
        m.put("nickname", small.nickname);
        m.put("avatar", "");
        m.put("login_time", small.loginTime);
        return m;
    }

    private Object list(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account owner = server.accounts.byToken(p.require("token"));
        List<Object> out = new ArrayList<>();
        for (SmallAccount each : listOf(owner.username, p.get("game_id"))) {
            out.add(view(each));
        }
        return out;
    }

    private Object choose(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account owner = server.accounts.byToken(p.require("token"));
        SmallAccount small = find(owner, p.get("game_id"), p.require("gid"));
        long time = System.currentTimeMillis() / 1000;
        small.loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
        Map<String, Object> m = view(small);
        m.put("logintime", time);
        m.put("sign", PlatformServer.sign(small.gid, String.valueOf(time), p.get("game_id")));
        return m;
    }

    private Object add(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account owner = server.accounts.byToken(p.require("token"));
        return view(add(owner.username, p.get("game_id"), p.require("nickname")));
    }

    private Object rename(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account owner = server.accounts.byToken(p.require("token"));
        SmallAccount small = find(owner, p.get("game_id"), p.require("gid"));
        small.nickname = p.require("nickname");
        return view(small);
    }
}
