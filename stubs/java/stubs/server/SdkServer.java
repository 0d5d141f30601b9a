// Stand-in for the game SDK's server (not the real server): accounts and their bindings, orders
// and payment reports, kept in memory, and the one HTTP request that the app sends,
// POST {com.wa.sdk.SERVER_URL}/v1/pay/get_last_order.do, served on a free loopback port. The start
// command and the tests start it and point that run's SERVER_URL setting at it.
package stubs.server;

import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SdkServer {
    /** "platform:platformUserId" → WA user id */
    private static final Map<String, String> bindings = new HashMap<>();
    /** WA user id → its accounts, the login platform first */
    private static final Map<String, List<WAAccount>> accounts = new HashMap<>();
    private static final List<WAPayReportBean> orders = new ArrayList<>();
    private static int lastUserId = 100000;
    private static int lastOrderId = 0;
    private static HttpServer http;
    private static String appKey = "";

    private SdkServer() {
    }

    /**
     * Starts the HTTP endpoint on a free loopback port, under the path of the app's SERVER_URL
     * setting; the app key signs requests. Answers the server's URL.
     */
    public static synchronized String start(Context context) throws IOException {
        stop();
        Bundle settings = WAUtil.getMataDatasFromManifest(context);
        URI base = URI.create(settings.getString("com.wa.sdk.SERVER_URL"));
        appKey = settings.getString("com.wa.sdk.APP_KEY");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(base.getPath() + "/v1/pay/get_last_order.do", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = lastOrderAnswer(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                answer = ("{\"code\":500,\"msg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + base.getPath();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Forgets every account and order. */
    public static synchronized void reset() {
        bindings.clear();
        accounts.clear();
        orders.clear();
    }

    /** The WA user id bound to the platform account, made on its first login. */
    public static synchronized String login(String platform, String platformUserId) {
        String key = platform + ":" + platformUserId;
        String userId = bindings.get(key);
        if (userId == null) {
            userId = String.valueOf(++lastUserId);
            accounts.put(userId, new ArrayList<>());
            bind(userId, platform, platformUserId);
        }
        return userId;
    }

    /** Binds a platform account to the user; an error message when the user or account is bound already. */
    public static synchronized String bind(String userId, String platform, String platformUserId) {
        List<WAAccount> list = accounts.get(userId);
        if (list == null) {
            return "user " + userId + " does not exist";
        }
        for (WAAccount account : list) {
            if (account.getPlatform().equals(platform)) {
                return "a " + platform + " account is bound to this user already";
            }
        }
        if (bindings.containsKey(platform + ":" + platformUserId)) {
            return "this " + platform + " account is bound to another user";
        }
        WAAccount account = new WAAccount();
        account.setPlatform(platform);
        account.setPlatformUserId(platformUserId);
        list.add(account);
        bindings.put(platform + ":" + platformUserId, userId);
        return null;
    }

    /** The user's accounts, or null for an unknown user. */
    public static synchronized List<WAAccount> accounts(String userId) {
        List<WAAccount> list = accounts.get(userId);
        return list == null ? null : new ArrayList<>(list);
    }

    public static synchronized boolean deleteAccount(String userId) {
        List<WAAccount> list = accounts.remove(userId);
        if (list == null) {
            return false;
        }
        for (WAAccount account : list) {
            bindings.remove(account.getPlatform() + ":" + account.getPlatformUserId());
        }
        return true;
    }

    /** The catalogue as the pay module wants it: WA product id → channel product id. */
    public static List<WASdkPayChannel> channelProducts() {
        List<WASdkPayChannel> list = new ArrayList<>();
        for (JSONObject product : Catalogue.products()) {
            WASdkPayChannel channel = new WASdkPayChannel();
            channel.setWaProductId(product.optString("waProductId"));
            channel.setChannelProductId(product.optString("channelProductId"));
            list.add(channel);
        }
        return list;
    }

    /** A new unpaid order of the user for a WA product, or null for an unknown product. */
    public static synchronized WAPayReportBean createOrder(String platform, String userId, String waProductId) {
        JSONObject product = Catalogue.find(waProductId);
        if (product == null || !waProductId.equals(product.optString("waProductId"))) {
            return null;
        }
        WAPayReportBean order = new WAPayReportBean(platform, userId, "",
                "WA" + System.currentTimeMillis() + "_" + (++lastOrderId),
                product.optLong("defaultAmountMicro"), 0, product.optLong("virtualCoinAmount"),
                product.optString("virtualCurrency"), 0);
        order.setDefaultCurrency(product.optString("defaultCurrency"));
        order.setProductName(product.optString("productName"));
        order.setChannelProductId(product.optString("channelProductId"));
        orders.add(order);
        return order;
    }

    /**
     * Takes a payment report: a known order is marked paid with the store's order id, a report
     * with no order (a store purchase made outside the game) is kept as a paid order. 4070 for an
     * unknown order id.
     */
    public static synchronized int report(WAPayReportBean report) {
        if (report.getOrderId() == null || report.getOrderId().isEmpty()) {
            report.setOrderStatus(1);
            orders.add(report);
            return 200;
        }
        for (WAPayReportBean order : orders) {
            if (order.getOrderId().equals(report.getOrderId())) {
                order.setOrderStatus(report.getOrderStatus());
                order.setPlatformOrderId(report.getPlatformOrderId());
                order.setPlatformPayToken(report.getPlatformPayToken());
                return 200;
            }
        }
        return 4070;
    }

    /** The newest order of the user for the channel product, or null. */
    public static synchronized WAPayReportBean lastOrder(String userId, String channelProductId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            WAPayReportBean order = orders.get(i);
            if (order.getUserId().equals(userId) && channelProductId.equals(order.getChannelProductId())) {
                return order;
            }
        }
        return null;
    }

    static JSONObject lastOrderAnswer(Map<String, String> p) throws JSONException {
        JSONObject answer = new JSONObject();
        String sign = p.get("appId") + appKey + p.get("clientId") + p.get("sdkVer") + p.get("sdkType")
                + p.get("os") + p.get("runPlatform") + p.get("gamePlatform") + p.get("userId")
                + p.get("channelProductId") + p.get("channel");
        try {
            if (!WAUtil.getMD5Hex(sign).equals(p.get("osign"))) {
                return answer.put("code", 4003).put("msg", "osign error");
            }
        } catch (NoSuchAlgorithmException e) {
            return answer.put("code", 500).put("msg", e.getMessage());
        }
        WAPayReportBean order = lastOrder(String.valueOf(p.get("userId")), String.valueOf(p.get("channelProductId")));
        if (order == null) {
            return answer.put("code", 4074).put("msg", "no order");
        }
        return answer.put("code", 200).put("msg", "success")
                .put("orderId", order.getOrderId())
                .put("productName", order.getProductName())
                .put("defaultCurrency", order.getDefaultCurrency())
                .put("defaultAmountMicro", order.getDefaultAmountMicro())
                .put("virtualCoinAmount", order.getVirtualCoinAmount())
                .put("virtualCurrency", order.getVirtualCurrency())
                .put("serverId", order.getServerId())
                .put("gameUserId", order.getGameUserId() == null ? "" : order.getGameUserId());
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
