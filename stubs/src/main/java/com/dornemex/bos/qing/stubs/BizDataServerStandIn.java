package com.dornemex.bos.qing.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's business data service (the address of qing.bizdata.serverurl):
 * an HTTP server on localhost that serves the entities (forms) and rows of a small JSON file (the
 * setting qing.bizdata.file, by default stubs/bizdata.json). POST /entity {userId, entityNumber}
 * answers an entity's meta as the user sees it; POST /rows {userId, entityNumber, fields} answers
 * its rows with the fields' values, for a viewer of the entity. Entities of the QingModeler suite
 * are always refused for want of its licence. Replies are {"data":..} or
 * {"errorCode":..,"errorMessage":..}. It is not the host platform.
 */
public class BizDataServerStandIn {

    public static final String DATA_FILE = "qing.bizdata.file";

    private static final Gson GSON = new Gson();

    /** The data file: the host's entities. */
    private static class BizData {
        List<BizEntity> entities;
    }

    /** An entity (form) of the host, with who may view it and its rows by field name. */
    private static class BizEntity {
        String number;
        String name;
        boolean supportQingAnalysis;
        boolean modeler;
        List<String> viewers;
        List<Map<String, String>> properties;
        List<Map<String, Object>> rows;
    }

    /** A request body. */
    private static class Request {
        String userId;
        String entityNumber;
        List<String> fields;
    }

    private final HttpServer server;

    public BizDataServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        BizDataServerStandIn standIn = new BizDataServerStandIn(Integer.parseInt(args.length > 0 ? args[0] : "8092"));
        standIn.start();
        System.out.println("Business data stand-in at " + standIn.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give qing.bizdata.serverurl. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Request request = GSON.fromJson(new String(readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8), Request.class);
        BizEntity entity = findEntity(request.entityNumber);
        Object reply;
        if (entity == null) {
            reply = error("entityNotFound", "no entity " + request.entityNumber);
        } else if ("entity".equals(path)) {
            Map<String, Object> meta = new LinkedHashMap<String, Object>();
            meta.put("number", entity.number);
            meta.put("name", entity.name);
            meta.put("permitted", entity.viewers.contains(request.userId));
            meta.put("supportQingAnalysis", entity.supportQingAnalysis);
            meta.put("properties", entity.properties);
            reply = Collections.singletonMap("data", meta);
        } else if (!"rows".equals(path)) {
            reply = error("noSuchApi", "no api " + path);
        } else if (entity.modeler) {
            reply = error("noModelerLicense", "the QingModeler licence is missing");
        } else if (!entity.viewers.contains(request.userId)) {
            reply = error("noPermission", request.userId + " may not view " + entity.number);
        } else {
            List<List<Object>> rows = new ArrayList<List<Object>>();
            for (Map<String, Object> row : entity.rows) {
                List<Object> values = new ArrayList<Object>();
                for (String field : request.fields) {
                    values.add(row.get(field));
                }
                rows.add(values);
            }
            reply = Collections.singletonMap("data", Collections.singletonMap("rows", rows));
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static BizEntity findEntity(String number) throws IOException {
        String path = System.getProperty(DATA_FILE, "stubs/bizdata.json");
        BizData data = GSON.fromJson(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), BizData.class);
        for (BizEntity entity : data.entities) {
            if (entity.number.equals(number)) {
                return entity;
            }
        }
        return null;
    }

    private static Map<String, Object> error(String errorCode, String errorMessage) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("errorCode", errorCode);
        error.put("errorMessage", errorMessage);
        return error;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
