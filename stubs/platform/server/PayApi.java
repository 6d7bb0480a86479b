/*
 * Part of the platform server stand-in (see PlatformServer): orders, qibi and vouchers.
 */
package platform.server;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayApi {
    public static final String NO_BALANCE = "奇币余额不足";

    /** One voucher of an account; type 12 waits to be claimed. is_usable is worked out per listing. */
    public static class Voucher {
        public String code, name, money, end_time = "", instruc = "";
        public float limit_pay;
        public int type, is_usable;
        transient boolean used;
    }

    private static class Order {
        boolean paid;
    }

    private final PlatformServer server;
    private final Map<String, String> payPasswords = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, List<Voucher>> vouchers = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private String ttbRecord = "", ttbPwd = "";
    private int version;

    PayApi(PlatformServer server) {
        this.server = server;
        server.route("game/ttbtext", p -> AccountApi.map("ttb_record", ttbRecord, "ttb_pwd", ttbPwd, "version", version));
        server.route("pay/qibipwd", p -> AccountApi.map("isright",
                p.get("password").equals(payPasswords.get(account(p).username)) ? "1" : "0"));
        server.route("pay/order", this::order);
        server.route("pay/callback", this::callback);
        // The page payment: there is no payment service here, so the page only says so.
        server.route("pay/h5", p -> new PlatformServer.Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                + "<body><p>这里没有支付服务，订单未支付，请返回游戏。</p></body></html>"));
        server.route("voucher/list", p -> listing(account(p).username, p.get("money"), false));
        server.route("voucher/uv", p -> listing(named(p).username, p.get("money"), true));
        server.route("voucher/r", this::claim);
    }

    // ---- for callers ----------------------------------------------------------------------

    /** The qibi texts that game/ttbtext answers. */
    public synchronized void setQibiTexts(String record, String pwd, int version) {
        ttbRecord = record;
        ttbPwd = pwd;
        this.version = version;
    }

    /** An account's qibi payment password and balance (in qibi, ten to the yuan). */
    public synchronized void setQibi(String username, String payPassword, int balance) {
        payPasswords.put(username, payPassword);
        balances.put(username, balance);
    }

    public synchronized int qibiBalance(String username) {
        return balances.getOrDefault(username, 0);
    }

    /** Gives an account a voucher; the caller may set its other fields. */
    public synchronized Voucher addVoucher(String username, String code, String name, String money, float limitPay, int type) {
        Voucher v = new Voucher();
        v.code = code;
        v.name = name;
        v.money = money;
        v.limit_pay = limitPay;
        v.type = type;
        vouchers.computeIfAbsent(username, k -> new ArrayList<>()).add(v);
        return v;
    }

    // ---- routes ---------------------------------------------------------------------------

    private AccountApi.Account account(PlatformServer.Params p) throws PlatformServer.ApiError {
        return server.accounts.byToken(p.require("token"));
    }

    private AccountApi.Account named(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account a = server.accounts.find(p.require("username"));
        if (a == null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_NO_ACCOUNT, "账号不存在");
        }
        return a;
    }

    private static float amount(String value) throws PlatformServer.ApiError {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_PARAM, "金额错误");
        }
    }

    /** The account's vouchers that are not used, usable ones for this amount first. */
    private Map<String, Object> listing(String username, String money, boolean claimable) throws PlatformServer.ApiError {
        float m = amount(money);
        List<Voucher> list = new ArrayList<>();
        int usable = 0;
        for (Voucher v : vouchers.getOrDefault(username, new ArrayList<>())) {
            if (v.used || (v.type == 12 && !claimable)) {
                continue;
            }
            v.is_usable = v.limit_pay <= m ? 1 : 0;
            usable += v.type != 12 ? v.is_usable : 0;
            list.add(v);
        }
        list.sort((a, b) -> b.is_usable - a.is_usable);
        return AccountApi.map("usable_num", usable, "list", list);
    }

    private Object claim(PlatformServer.Params p) throws PlatformServer.ApiError {
        String code = p.require("voucher_id");
        for (Voucher v : vouchers.getOrDefault(named(p).username, new ArrayList<>())) {
            if (v.type == 12 && code.equals(v.code)) {
                v.type = 0;
                return v;
            }
        }
        throw new PlatformServer.ApiError(PlatformServer.ERR_NOT_FOUND, "代金券已领取或不存在");
    }

    /** An order of one channel: what the channel pays with, or "voucherpay" when a voucher covers it. */
    private Object order(PlatformServer.Params p) throws PlatformServer.ApiError {
        AccountApi.Account a = account(p);
        String key = p.require("pay_type");
        String orderid = p.require("orderid");
        float due = amount(p.require("amount"));
        Voucher voucher = null;
        for (Voucher v : vouchers.getOrDefault(a.username, new ArrayList<>())) {
            if (v.code.equals(p.get("code")) && !v.used && v.type != 12 && v.limit_pay <= due) {
                voucher = v;
            }
        }
        if (!p.get("code").isEmpty() && voucher == null) {
            throw new PlatformServer.ApiError(PlatformServer.ERR_PARAM, "代金券不可用");
        }
        due = voucher == null ? due : Math.max(0, due - amount(voucher.money));
        Order order = new Order();
        String data;
        if (due == 0) {
            data = "voucherpay";
        } else if ("alipay".equals(key)) {
            data = "out_trade_no=" + orderid + "&total_amount=" + due + "&subject=" + p.get("productname");
        } else if ("ttb".equals(key)) {
            int cost = Math.round(due * 10);
            if (qibiBalance(a.username) < cost) {
                throw new PlatformServer.ApiError(PlatformServer.ERR_BALANCE, NO_BALANCE);
            }
            balances.put(a.username, qibiBalance(a.username) - cost);
            data = orderid;
        } else if ("ipaynow".equals(key)) {
            data = "mhtOrderNo=" + orderid + "&mhtOrderAmt=" + Math.round(due * 100) + "&mhtOrderName=" + p.get("productname");
        } else if ("h5".equals(key)) {
            data = server.baseUrl() + "pay/h5?orderid=" + orderid;
        } else {
            throw new PlatformServer.ApiError(PlatformServer.ERR_PARAM, "不支持的支付方式");
        }
        // Only orders that a voucher fully covers and qibi orders are ever marked paid. Nothing
        // here completes an alipay, ipaynow or h5 payment, so callback never answers success for
        // those.
        order.paid = due == 0 || "ttb".equals(key);
        if (order.paid && voucher != null) {
            voucher.used = true;
        }
        orders.put(orderid, order);
        return AccountApi.map("data", data);
    }

    /** The page payment's check: the body {"orderid":…} of a paid order answers success. */
    private Object callback(PlatformServer.Params p) throws PlatformServer.ApiError {
        for (String body : p.values.keySet()) {
            Order order = body.startsWith("{") ? orders.get(JsonParser.parseString(body).getAsJsonObject().get("orderid").getAsString()) : null;
            if (order != null && order.paid) {
                return "success";
            }
        }
        throw new PlatformServer.ApiError(PlatformServer.ERR_NOT_FOUND, "未支付");
    }
}
