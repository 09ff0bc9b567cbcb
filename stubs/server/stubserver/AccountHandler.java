package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's account API (a plain stand-in of a sign-in service; accounts kept in memory).
 * {@code GET /account} answers 200 (the status the app's network check asks for); the rest are
 * POSTs of a flat JSON object under {@code /account/}:
 * <ul>
 * <li>{@code check_phone {phone}} -> {@code {"registered":..,"checkPass":..}} (checkPass: the
 * account signs in with its password alone; an unknown number registers with a code)</li>
 * <li>{@code send_code {phone}} -> a 6-digit code, "sent" by appending {@code phone code} to
 * {@code <data>/sms.txt}</li>
 * <li>{@code login {phone,password,code}} -> the account when the password or the last code
 * matches, else {@code {"success":false,"codeRequired":true}}</li>
 * <li>{@code register {phone,password,code}} -> the new account when the code matches, else
 * {@code codeRequired}; 409 if the number is registered</li>
 * <li>{@code reset_password {phone,password,code}} -> 200 when the code matches, else 400</li>
 * <li>{@code logout {token}}, {@code delete {token}}, {@code permission {token}} (-> {@code {"vip":..}}):
 * 401 for an unknown token</li>
 * </ul>
 * An account answer is {@code {"success":true,"token":..,"phone":..,"registerTime":ms}}.
 */
class AccountHandler implements HttpHandler {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final File dataDir;
    private final Map<String, String[]> accounts = new HashMap<>(); // phone -> {password, registerTime}
    private final Map<String, String> codes = new HashMap<>();      // phone -> last code sent
    private final Map<String, String> tokens = new HashMap<>();     // token -> phone
    private final Random random = new Random();

    AccountHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/account".length());
        if (action.isEmpty() || action.equals("/")) {
            reply(exchange, 200, "{\"success\":true}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{}");
            return;
        }
        Map<String, String> in = new HashMap<>();
        try (InputStream body = exchange.getRequestBody()) {
            Matcher m = FIELD.matcher(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                in.put(m.group(1), m.group(2));
            }
        }
        String phone = in.getOrDefault("phone", "");
        String code = in.getOrDefault("code", "");
        String[] account = accounts.get(phone);
        boolean codeMatches = !code.isEmpty() && code.equals(codes.get(phone));
        switch (action) {
            case "/check_phone":
                if (!phone.matches("1\\d{10}")) {
                    reply(exchange, 400, "{}");
                } else {
                    reply(exchange, 200, "{\"registered\":" + (account != null) + ",\"checkPass\":" + (account != null) + "}");
                }
                break;
            case "/send_code":
                String sent = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, sent);
                try (FileOutputStream out = new FileOutputStream(new File(dataDir, "sms.txt"), true)) {
                    out.write((phone + " " + sent + "\n").getBytes(StandardCharsets.UTF_8));
                }
                reply(exchange, 200, "{\"success\":true}");
                break;
            case "/login":
                if (account != null && (account[0].equals(in.get("password")) || codeMatches)) {
                    replyAccount(exchange, phone, account);
                } else {
                    reply(exchange, 200, "{\"success\":false,\"codeRequired\":true}");
                }
                break;
            case "/register":
                if (account != null) {
                    reply(exchange, 409, "{}");
                } else if (!codeMatches || in.getOrDefault("password", "").isEmpty()) {
                    reply(exchange, 200, "{\"success\":false,\"codeRequired\":true}");
                } else {
                    account = new String[]{in.get("password"), String.valueOf(System.currentTimeMillis())};
                    accounts.put(phone, account);
                    codes.remove(phone);
                    replyAccount(exchange, phone, account);
                }
                break;
            case "/reset_password":
                if (account == null || !codeMatches || in.getOrDefault("password", "").isEmpty()) {
                    reply(exchange, 400, "{}");
                } else {
                    account[0] = in.get("password");
                    codes.remove(phone);
                    reply(exchange, 200, "{\"success\":true}");
                }
                break;
            case "/logout":
            case "/delete":
            case "/permission":
                String owner = tokens.get(in.getOrDefault("token", ""));
                if (owner == null) {
                    reply(exchange, 401, "{}");
                } else if (action.equals("/permission")) {
                    reply(exchange, 200, "{\"success\":true,\"vip\":false}");
                } else {
                    tokens.values().removeIf(owner::equals);
                    if (action.equals("/delete")) {
                        accounts.remove(owner);
                    }
                    reply(exchange, 200, "{\"success\":true}");
                }
                break;
            default:
                reply(exchange, 404, "{}");
        }
    }

    private void replyAccount(HttpExchange exchange, String phone, String[] account) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        reply(exchange, 200, "{\"success\":true,\"token\":\"" + token + "\",\"phone\":\"" + phone
                + "\",\"registerTime\":" + account[1] + "}");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }
}
