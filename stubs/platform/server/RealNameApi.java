/*
 * Part of the platform server stand-in (see PlatformServer): real-name.
 */
package platform.server;

public class RealNameApi {
    private final PlatformServer server;
    private boolean realNameRequired;
    private String authText = "根据国家规定，游戏用户需要进行实名认证。";

    RealNameApi(PlatformServer server) {
        this.server = server;
        server.route("realname/game", this::gameRealName);
        server.route("realname/user", this::userRealName);
        server.route("realname/submit", this::submitRealName);
        server.route("realname/page", p -> new PlatformServer.Page(PAGE.replace("AUTH_TEXT", authText)));
    }

    /**
     * The page that RealNameWebActivity loads: it sends the name and id number to realname/submit
     * and tells the SDK through its bridge ("android") with the birthday, or "" when skipped.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
            + "<p>AUTH_TEXT</p><input id=\"name\" placeholder=\"真实姓名\"><br>"
            + "<input id=\"idcard\" placeholder=\"身份证号码\"><br>"
            + "<button onclick=\"send()\">提交</button> <button id=\"skip\" hidden onclick=\"android.realNameFinish('')\">跳过</button>"
            + "<p id=\"msg\"></p><script>"
            + "var q = new URLSearchParams(location.search);"
            + "if (q.get('is_skip') == '1') document.getElementById('skip').hidden = false;"
            + "function send() {"
            + " var body = new URLSearchParams({sdk_token: q.get('sdk_token') || '',"
            + "  name: document.getElementById('name').value, idcard: document.getElementById('idcard').value});"
            + " fetch('submit', {method: 'POST', body: body}).then(function (r) { return r.json(); }).then(function (r) {"
            + "  if (r.code == 1) android.realNameFinish(r.data.birthday);"
            + "  else document.getElementById('msg').textContent = r.msg; });"
            + "}</script></body></html>";

    /** Off unless a caller turns it on: then an account with no birthday must do real-name. */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    public synchronized void setAuthText(String text) {
        authText = text;
    }

    private Object gameRealName(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account account = server.accounts.byToken(p.require("token"));
        boolean mustAuth = realNameRequired && account.birthday.isEmpty();
        return AccountApi.map("is_skip", "0", "is_auth", mustAuth ? "1" : "0",
                "web", server.baseUrl() + "realname/page?gameid=" + p.get("gameid"), "auth_text", authText);
    }

    private Object userRealName(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account account = server.accounts.byToken(p.require("token"));
        return AccountApi.map("birthday", account.birthday);
    }

    /** What the real-name page sends: a name and an 18-digit id number, which gives the birthday. */
    private Object submitRealName(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account account = server.accounts.byToken(p.require("sdk_token"));
        p.require("name");
        String idcard = p.require("idcard");
        // Only the form is checked: 17 digits, then a digit or X. The check digit is not verified.
        if (!idcard.matches("\\d{17}[\\dXx]")) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_PARAM, "身份证号码有误");
        }
        account.birthday = idcard.substring(6, 10) + "-" + idcard.substring(10, 12) + "-" + idcard.substring(12, 14);
        return AccountApi.map("birthday", account.birthday);
    }
}
