/*
 * Stand-in for the app's own web server, which can't be had here: a small HTTP server (JDK only) that answers the
 * requests the app makes, in the forms its code takes apart (text replies in EUC-KR, fields joined by "<>"), and
 * keeps per user what the replies report. Users are named by user_key (the device id, AES-encrypted and escaped by
 * the app) or, for video_reward.asp, by the plain device id. Pages that a WebView loads get a plain HTML page naming
 * what they are. Settings come from stubs/server.properties.
 *
 * Start: java -cp target/classes appserver.AppServer   (after mvn compile; listens on the port of the settings)
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static AppServer running;

    /** What the server keeps of one device. */
    public static class User {
        public final int memberNo;
        public int points;
        public int coupons;
        public int events;
        public String pushChk = "1";
        public String token = "";
        public String recomReceiveCode = "";
        public final Map<String, String> details = new HashMap<>();
        LocalDate rewardDay = LocalDate.MIN;
        int rewardsToday;

        User(int memberNo) {
            this.memberNo = memberNo;
        }
    }

    public final Properties settings = new Properties();
    public final Map<String, User> users = new HashMap<>();
    public final List<String> mails = new ArrayList<>();
    private final HttpServer http;

    public AppServer(int port) throws Exception {
        settings.putAll(load());
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The one server of this process, started on the given port the first time. */
    public static synchronized AppServer start(int port) throws Exception {
        if (running == null) running = new AppServer(port);
        return running;
    }

    private static Properties load() throws Exception {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server.properties"), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : load().getProperty("port"));
        new AppServer(port);
        System.out.println("app server stand-in on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery(), true);
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false));
            }
            String reply = answer(ex.getRequestURI().getPath(), q);
            byte[] body = reply.getBytes(EUC_KR);
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<html>") ? "text/html" : "text/plain") + "; charset=EUC-KR");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private String answer(String path, Map<String, String> q) throws Exception {
        String mode = q.getOrDefault("mode", "");
        if (path.equals("/app/android/set_user_key.asp")) return register(q);
        if (path.startsWith("/store/")) {
            return "<html><body><div itemprop=\"softwareVersion\">" + settings.getProperty("version.name") + "</div></body></html>";
        }
        if (path.equals("/app/android/version_check_ok.asp")) return "1<>" + settings.getProperty("version.name");
        if (path.equals("/app/include/sendmail.asp")) {
            mails.add(q.get("send_email") + " " + q.get("wm_noid") + " " + q.get("wupl_noid"));
            return "<html><body>sent to " + q.get("send_email") + "</body></html>";
        }
        if (path.equals("/main/video_reward.asp")) {
            User user = users.get(q.getOrDefault("user_key", ""));
            if (user == null) return "1";
            return reward(user, "reward".equals(q.get("action"))) ? "0" : "2";
        }
        boolean page = path.equals("/app/") && !"1".equals(mode) && !"86".equals(mode) && !"78".equals(mode)
                && !("65".equals(mode) && q.containsKey("free_point"));
        if (page || path.equals("/main/") || path.equals("/app/birth_check.asp")) {
            return "<html><body><h1>원더운세 " + path + " mode=" + mode + "</h1></body></html>";
        }
        User user = users.get(deviceId(q.get("user_key")));
        if (user == null) return path.equals("/app/") ? "" : "-1";
        switch (path) {
            case "/app/":
                if ("78".equals(mode)) {
                    user.pushChk = q.get("push_chk");
                    return "1";
                }
                if ("65".equals(mode)) {
                    user.points += Integer.parseInt(q.get("free_point"));
                    return "1<>" + user.points;
                }
                return String.join("<>", "1", settings.getProperty("notice.title"), settings.getProperty("notice.text"),
                        settings.getProperty("notice.state"), "" + user.points, settings.getProperty("popup.noid"),
                        settings.getProperty("version.name"), settings.getProperty("version.code"),
                        settings.getProperty("version.update"), "" + user.coupons);
            case "/app/android/get_point.asp":
                return "" + user.points;
            case "/app/android/get_point_coupon_event_chk.asp":
                return user.points + "<>" + user.memberNo + "<>" + user.coupons + "<>" + user.events;
            case "/app/android/check_getreward.asp":
                return reward(user, false) ? "open" : "close";
            case "/app/android/iap_result.asp":
                user.points += Integer.parseInt(settings.getProperty("point." + q.get("pid")));
                return "1<>" + user.points;
            case "/app/android/set_token.asp":
                user.token = q.get("newToken");
                return "1";
            case "/main/insert_reward.asp":
                return reward(user, true) ? settings.getProperty("reward.point") + " 포인트가 적립되었습니다." : "오늘은 더 받을 수 없습니다.";
            default:
                return "-1";
        }
    }

    // registers the device (with the person's details when the app sends them): member no, own code, received code, points
    private String register(Map<String, String> q) throws Exception {
        String id = deviceId(q.get("user_key"));
        if (id == null) return "";
        User user = users.get(id);
        if (user == null) {
            user = new User(users.size() + 1);
            user.points = Integer.parseInt(settings.getProperty("join.point"));
            users.put(id, user);
        }
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("user_key")) {
                String value = e.getKey().equals("user_name") || e.getKey().equals("recom_receive_code") ? decrypt(e.getValue()) : e.getValue();
                user.details.put(e.getKey(), value);
            }
        }
        if (q.containsKey("recom_receive_code")) user.recomReceiveCode = user.details.get("recom_receive_code");
        return user.memberNo + "<>R" + user.memberNo + "<>" + user.recomReceiveCode + "<>" + user.points;
    }

    // a reward may be had twice a day; taking one credits the reward points
    private boolean reward(User user, boolean take) {
        if (!user.rewardDay.equals(LocalDate.now())) {
            user.rewardDay = LocalDate.now();
            user.rewardsToday = 0;
        }
        if (user.rewardsToday >= 2) return false;
        if (take) {
            user.rewardsToday++;
            user.points += Integer.parseInt(settings.getProperty("reward.point"));
        }
        return true;
    }

    /** The device id inside an encrypted user key, or null when it can't be read. */
    public String deviceId(String userKey) {
        try {
            return decrypt(userKey);
        } catch (Exception e) {
            return null;
        }
    }

    private String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(settings.getProperty("con.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(settings.getProperty("con.iv").getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    // query values are escaped the JavaScript way, where '+' stands for itself; form bodies are URL-encoded
    private static Map<String, String> params(String raw, boolean escaped) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(escaped ? value.replace("+", "%2B") : value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not URL-encoded: keep it as sent
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }
}
