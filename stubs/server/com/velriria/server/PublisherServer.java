/*
 * Stand-in for the publisher's account and payment server, which cannot be had here. It serves every
 * path that HttpApi builds on the JDK's own HTTP server at 127.0.0.1, the way ApiClient speaks:
 * form field "data" is Base64 of the JSON parameters with an MD5 "sign", and each answer is Base64 of
 * JSON with the SDK models' field names. Accounts, mail codes, roles and orders live in memory.
 * The game's settings come from the start-up arguments (key=value): appId, appKey, storeStatus,
 * assativeOpen, supportMail, website, czmethods (comma list), tpOpen, price.GOODS_ID, unit.
 * Run alone: PublisherServer PORT [key=value ...]
 */
package com.velriria.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velriria.sdk.util.DigestUtils;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

public class PublisherServer {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() { }.getType();

    /** The game's settings; a test may change them while the server runs. */
    public final Properties settings = new Properties();

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();

    static class Account {
        String userId;
        String loginName;
        String email;
        String password;
        String token;
        String idfa;
        int status; // 0: 游客, 2: 已绑定邮箱
    }

    static class Order {
        String orderId;
        String userId;
        String goodsId;
        String czmethod;
        float price;
        boolean paid;
        String transactionNumber;
    }

    public PublisherServer(int port, String... args) throws IOException {
        settings.setProperty("appId", "1001");
        settings.setProperty("appKey", "demo-key");
        settings.setProperty("storeStatus", "1");
        settings.setProperty("assativeOpen", "0");
        settings.setProperty("czmethods", "18");
        settings.setProperty("tpOpen", "0");
        settings.setProperty("unit", "USD");
        for (String arg : args) {
            int eq = arg.indexOf('=');
            settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        String[] gameSettings = new String[args.length - 1];
        System.arraycopy(args, 1, gameSettings, 0, gameSettings.length);
        PublisherServer server = new PublisherServer(Integer.parseInt(args[0]), gameSettings);
        server.start();
        System.out.println("publisher server stand-in at " + server.getBaseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the SDK's setting velriria.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The code last mailed to this address (the stand-in sends no mail: it prints and keeps it). */
    public synchronized String getMailCode(String email) {
        return mailCodes.get(email);
    }

    public synchronized Map<String, String> getRole(String userId) {
        return roles.get(userId);
    }

    /** Whether the order was confirmed as paid. */
    public synchronized boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.startsWith("/static/google/") && path.endsWith(".png")) {
                String id = path.substring("/static/google/".length(), path.length() - ".png".length());
                send(exchange, 200, "image/png", channelImage(id));
            } else if (path.equals("/v1/order/reqserverorder")) {
                String query = exchange.getRequestURI().getQuery();
                String page = "<html><body><h1>Order</h1><pre>" + (query == null ? "" : query.replace("&", "\n"))
                        + "</pre></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, Object> answer;
        Map<String, String> p = readParams(exchange);
        if (p == null) {
            answer = error(100, "bad sign");
        } else {
            answer = answer(path, p);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Base64.getEncoder().encode(gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain", body);
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        if (!path.equals("/v1/user/init") && !settings.getProperty("appId").equals(p.get("appid"))) {
            return error(1, "unknown app");
        }
        switch (path) {
            case "/v1/user/init":
                return init(p);
            case "/v1/user/quickreg":
                return quickRegister(p);
            case "/v1/user/quicklogin": {
                Account a = byToken(p.get("userId"), p.get("access_token"));
                return a == null ? loginExpired() : login(a);
            }
            case "/v1/user/login": {
                Account a = byEmail(p.get("email"));
                if (a == null || !a.password.equals(p.get("password"))) {
                    return error(3, "wrong email or password");
                }
                return login(a);
            }
            case "/v1/user/reg": {
                if (isEmpty(p.get("email")) || isEmpty(p.get("password"))) {
                    return error(4, "email and password are needed");
                }
                if (byEmail(p.get("email")) != null) {
                    return error(5, "this email is already used");
                }
                Account a = newAccount(p.get("idfa"));
                a.email = p.get("email");
                a.password = p.get("password");
                a.status = 2;
                return login(a);
            }
            case "/v1/user/bind": {
                Account a = byToken(p.get("userId"), p.get("access_token"));
                if (a == null) {
                    return loginExpired();
                }
                if (a.status == 2) {
                    return error(6, "this account is already bound");
                }
                if (byEmail(p.get("email")) != null) {
                    return error(5, "this email is already used");
                }
                a.email = p.get("email");
                a.password = p.get("password");
                a.status = 2;
                return login(a);
            }
            case "/v1/user/sendcode": {
                if (byEmail(p.get("email")) == null) {
                    return error(7, "no account has this email");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                mailCodes.put(p.get("email"), code);
                System.out.println("mail code for " + p.get("email") + ": " + code);
                return ok();
            }
            case "/v1/user/confirmcode": {
                String code = mailCodes.get(p.get("email"));
                if (code == null || !code.equals(p.get("code"))) {
                    return error(8, "wrong verification code");
                }
                mailCodes.remove(p.get("email"));
                String resetToken = newToken();
                resetTokens.put(p.get("email"), resetToken);
                Map<String, Object> answer = ok();
                answer.put("resetPwdToken", resetToken);
                return answer;
            }
            case "/v1/user/resetpwd": {
                String resetToken = resetTokens.get(p.get("email"));
                Account a = byEmail(p.get("email"));
                if (a == null || resetToken == null || !resetToken.equals(p.get("resetPwdToken"))) {
                    return error(9, "the reset link is no longer valid");
                }
                resetTokens.remove(p.get("email"));
                a.password = p.get("newPassword");
                return login(a);
            }
            case "/v1/user/mofpwd": {
                Account a = byToken(p.get("userId"), p.get("access_token"));
                if (a == null) {
                    return loginExpired();
                }
                if (a.password == null || !a.password.equals(p.get("oldPassword"))) {
                    return error(10, "the old password is wrong");
                }
                a.password = p.get("newPassword");
                return login(a);
            }
            case "/v1/user/extdata": {
                Map<String, String> role = new HashMap<>(p);
                role.remove("sign");
                roles.put(p.get("userId"), role);
                return ok();
            }
            case "/v1/order/regorder":
                return registerOrder(p);
            case "/v1/order/confirmorder":
                return confirmOrder(p);
            default:
                return null;
        }
    }

    private Map<String, Object> init(Map<String, String> p) {
        if (!settings.getProperty("appId").equals(p.get("appid"))
                || !settings.getProperty("appKey").equals(p.get("appkey"))) {
            return error(1, "unknown app id or key");
        }
        Map<String, Object> answer = ok();
        answer.put("storeStatus", Integer.parseInt(settings.getProperty("storeStatus")));
        answer.put("assativeOpen", Integer.parseInt(settings.getProperty("assativeOpen")));
        answer.put("tpOpen", Integer.parseInt(settings.getProperty("tpOpen")));
        answer.put("supportMail", settings.getProperty("supportMail"));
        answer.put("website", settings.getProperty("website"));
        answer.put("language", p.get("language"));
        List<Integer> czmethods = new ArrayList<>();
        for (String id : settings.getProperty("czmethods").split(",")) {
            if (!id.trim().isEmpty()) {
                czmethods.add(Integer.parseInt(id.trim()));
            }
        }
        answer.put("czmethods", czmethods);
        return answer;
    }

    private Map<String, Object> quickRegister(Map<String, String> p) {
        if (isEmpty(p.get("idfa"))) {
            return error(4, "no device id");
        }
        for (Account a : accounts) {
            if (a.status == 0 && p.get("idfa").equals(a.idfa)) {
                return login(a);
            }
        }
        Account a = newAccount(p.get("idfa"));
        a.loginName = "guest" + a.userId;
        return login(a);
    }

    private Map<String, Object> registerOrder(Map<String, String> p) {
        if (byToken(p.get("userId"), p.get("access_token")) == null) {
            return loginExpired();
        }
        String price = settings.getProperty("price." + p.get("goodsId"));
        if (price == null) {
            return error(11, "unknown goods " + p.get("goodsId"));
        }
        Order order = new Order();
        order.orderId = "O" + (orders.size() + 1) + System.currentTimeMillis();
        order.userId = p.get("userId");
        order.goodsId = p.get("goodsId");
        order.czmethod = p.get("czmethod");
        order.price = Float.parseFloat(price);
        orders.put(order.orderId, order);
        Map<String, Object> answer = ok();
        answer.put("orderId", order.orderId);
        answer.put("goodsId", order.goodsId);
        answer.put("czmethod", order.czmethod);
        answer.put("price", order.price);
        answer.put("unit", settings.getProperty("unit"));
        return answer;
    }

    private Map<String, Object> confirmOrder(Map<String, String> p) {
        Order order = orders.get(p.get("orderId"));
        if (order == null || !order.userId.equals(p.get("userId"))) {
            return error(12, "unknown order");
        }
        Map<String, String> purchase;
        try {
            purchase = gson.fromJson(p.get("purchaseData"), STRING_MAP);
        } catch (RuntimeException e) {
            purchase = null;
        }
        if (purchase == null || !order.orderId.equals(purchase.get("developerPayload"))) {
            return error(13, "the purchase does not match the order");
        }
        if (order.paid && !order.transactionNumber.equals(p.get("transactionNumber"))) {
            return error(14, "the order was paid by another purchase");
        }
        order.paid = true;
        order.transactionNumber = p.get("transactionNumber");
        Map<String, Object> answer = ok();
        answer.put("orderId", order.orderId);
        answer.put("goodsId", order.goodsId);
        return answer;
    }

    private Account newAccount(String idfa) {
        Account a = new Account();
        a.userId = String.valueOf(10000 + accounts.size() + 1);
        a.idfa = idfa;
        accounts.add(a);
        return a;
    }

    // 每次登录发新令牌, 旧令牌失效
    private Map<String, Object> login(Account a) {
        a.token = newToken();
        Map<String, Object> answer = ok();
        answer.put("userId", a.userId);
        answer.put("loginName", a.loginName);
        answer.put("email", a.email);
        answer.put("status", a.status);
        answer.put("token", a.token);
        answer.put("tpOpen", Integer.parseInt(settings.getProperty("tpOpen")));
        return answer;
    }

    private Account byToken(String userId, String token) {
        for (Account a : accounts) {
            if (a.userId.equals(userId)) {
                return a.token != null && a.token.equals(token) ? a : null;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    // 读取 data 字段并校验签名, 签名不符时返回 null
    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        if (data == null) {
            return null;
        }
        String json = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        Map<String, String> params = gson.fromJson(json, STRING_MAP);
        String sign = params.remove("sign");
        StringBuilder source = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            source.append(value);
        }
        return DigestUtils.md5(source.append(SIGN_KEY).toString()).equals(sign) ? params : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", 0);
        return answer;
    }

    private static Map<String, Object> loginExpired() {
        return error(2, "login expired, please log in again");
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    /** A channel's button image: one solid rectangle of the picker's button size, its colour by channel. */
    private static byte[] channelImage(String channel) throws IOException {
        BufferedImage image = new BufferedImage(235, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(channel.hashCode() * 0.37f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 235, 60);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
