package com.dornemex.bos.qing.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the chat-robot webhooks of YZJ (Yunzhijia, /yzj/robot?yzjtoken=..), WeChat Work
 * (/wxqyh/webhook/send?key=..) and DingTalk (/dingding/robot/send?access_token=..): an HTTP server
 * on localhost. A robot added here has a token; a message posted with a known token is kept and
 * answered as that robot's server answers a delivered message, one with an unknown token is
 * refused in that server's error shape. It is none of those servers. Started by main (port, then
 * the robots' tokens), it prints each robot's webhook URLs and each message it gets.
 */
public class ChatRobotWebhookStandIn {

    /** One message as posted to a robot: the robot kind, its token and the JSON body. */
    public static class Message {
        public final String kind;
        public final String token;
        public final String body;

        Message(String kind, String token, String body) {
            this.kind = kind;
            this.token = token;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private PrintStream out;

    public ChatRobotWebhookStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        ChatRobotWebhookStandIn standIn = new ChatRobotWebhookStandIn(Integer.parseInt(args.length > 0 ? args[0] : "8094"));
        standIn.out = System.out;
        standIn.start();
        System.out.println("Chat-robot webhook stand-in at http://localhost:" + standIn.server.getAddress().getPort() + "/");
        for (int i = 1; i < args.length; i++) {
            standIn.tokens.add(args[i]);
            for (String kind : new String[] { "yzj", "wxqyh", "dingding" }) {
                System.out.println(kind + " robot " + args[i] + ": " + standIn.webhookUrl(kind, args[i]));
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a robot of the kind ("yzj", "wxqyh" or "dingding"); returns its webhook URL.
     */
    public String addRobot(String kind) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return webhookUrl(kind, token);
    }

    /**
     * The webhook URL of a robot of the kind with the token (known or not).
     */
    public String webhookUrl(String kind, String token) {
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        if ("yzj".equals(kind)) {
            return base + "yzj/robot?yzjtoken=" + token;
        }
        if ("wxqyh".equals(kind)) {
            return base + "wxqyh/webhook/send?key=" + token;
        }
        return base + "dingding/robot/send?access_token=" + token;
    }

    /** The messages delivered to known robots, in the order they came. */
    public List<Message> getMessages() {
        return new ArrayList<Message>(messages);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().split("/")[1];
        String query = exchange.getRequestURI().getRawQuery();
        String token = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).matches("yzjtoken|key|access_token")) {
                token = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        String body = readAll(exchange.getRequestBody());
        boolean known = token != null && tokens.contains(token);
        if (known) {
            messages.add(new Message(kind, token, body));
        }
        if (out != null) {
            out.println((known ? "" : "refused, unknown token: ") + kind + " robot " + token + ": " + body);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("yzj".equals(kind)) {
            reply.put("success", known);
            reply.put("errorCode", known ? 0 : 10001);
            reply.put("error", known ? null : "invalid yzjtoken");
        } else {
            reply.put("errcode", known ? 0 : "wxqyh".equals(kind) ? 93000 : 300001);
            reply.put("errmsg", known ? "ok" : "wxqyh".equals(kind) ? "invalid webhook url" : "token is not exist");
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
