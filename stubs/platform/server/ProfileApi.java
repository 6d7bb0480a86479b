/*
 * Part of the platform server stand-in (see PlatformServer): registration, password reset, phone
 * binding and one-click login.
 */
package platform.server;

import java.util.HashMap;
import java.util.Map;

public class ProfileApi {
    private final PlatformServer server;
    /** Carrier token → the number the carrier vouches for. */
    private final Map<String, String> carrierNumbers = new HashMap<>();

    ProfileApi(PlatformServer server) {
        this.server = server;
        server.route("user/register", this::register);
        server.route("user/resetpwd", this::resetPassword);
        server.route("user/bindphone", this::bindPhone);
        server.route("user/oneclick", this::oneClickLogin);
    }

    // ---- for callers ----------------------------------------------------------------------

    /** What the carrier answers when this server exchanges the token for a number. */
    public synchronized void setCarrierNumber(String token, String mobile) {
        carrierNumbers.put(token, mobile);
    }

    // ---- routes ---------------------------------------------------------------------------

    private Object register(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account account = server.accounts.register(p.require("username"), p.require("password"));
        return server.accounts.loginResult(account);
    }

    private Object resetPassword(PlatformServer.Params p) throws PlatformServer.ApiError {
        String mobile = p.require("mobile");
        AccountApi.Account account = server.accounts.find(mobile);
        if (account == null || !mobile.equals(account.mobile)) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_NO_ACCOUNT, "该手机号未绑定账号");
        }
        server.accounts.checkSmsCode(mobile, p.require("code"));
        account.password = p.require("password");
        return AccountApi.map("msg", "密码修改成功");
    }

    private Object bindPhone(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account account = server.accounts.byToken(p.require("token"));
        String mobile = p.require("mobile");
        server.accounts.checkSmsCode(mobile, p.require("code"));
        account.mobile = mobile;
        return AccountApi.map("msg", "绑定成功");
    }

    private Object oneClickLogin(PlatformServer.Params p) throws PlatformServer.ApiError {
        // No carrier is asked. Only tokens given to setCarrierNumber are known, and remove makes
        // each one work once.
        String mobile = carrierNumbers.remove(p.require("token"));
        if (mobile == null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_TOKEN, "本机号码校验失败");
        }
        AccountApi.Account account = server.accounts.find(mobile);
        if (account == null) {
            account = server.accounts.register("m" + mobile, "");
            account.mobile = mobile;
        }
        return server.accounts.loginResult(account);
    }
}
