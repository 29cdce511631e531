package com.dornemex.bos.qing;

import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.model.LappAnalysisInfo;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.stubs.BizDataServerStandIn;
import com.dornemex.bos.qing.stubs.LightAppServerStandIn;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start on an in-memory database and a temporary file store, shared by the tests,
 * with calls made over HTTP as a client makes them. The light-app server and the host's business
 * data (stubs/bizdata.json, next to the users file) are their stand-ins.
 */
public class QingTestServer {

    public static final String DB_URL = "jdbc:h2:mem:qingtest;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";

    private static QingServer server;
    private static File fileStore;
    private static LightAppServerStandIn lightApp;
    private static BizDataServerStandIn bizData;

    public static synchronized QingServer get() throws Exception {
        if (server == null) {
            lightApp = new LightAppServerStandIn(0);
            lightApp.start();
            System.setProperty("qing.lightapp.serverurl", lightApp.getUrl());
            bizData = new BizDataServerStandIn(0);
            bizData.start();
            System.setProperty("qing.bizdata.serverurl", bizData.getUrl());
            System.setProperty(BizDataServerStandIn.DATA_FILE,
                    new File(new File(System.getProperty("qing.users.file")).getParentFile(), "bizdata.json").getPath());
            fileStore = Files.createTempDirectory("qing-files").toFile();
            server = new QingServer(DB_URL, fileStore, 0);
            server.start();
        }
        return server;
    }

    /** The light-app server stand-in that qing.lightapp.serverurl points at. */
    public static LightAppServerStandIn getLightApp() throws Exception {
        get();
        return lightApp;
    }

    /** Saves an analysis of the publish to the light-app server over HTTP, as a robot push does; returns its id. */
    @SuppressWarnings("unchecked")
    public static String saveLappAnalysis(String publishId, String name) throws Exception {
        get();
        LappAnalysisInfo analysis = new LappAnalysisInfo();
        analysis.setName(name);
        analysis.setParentId(LappHelper.getLappAnalysisParentId());
        analysis.setUrl("/ctx/qing/lappEntrance.do?publishId=" + publishId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("model", JsonUtil.encodeToString(analysis));
        params.put("lappUserId", "yzj-alice");
        String reply = LappHelper.post(LappApiEnum.QING_SCHEDULE_PUSH_SAVE_ANALYSIS_URL, null, null, params);
        return (String) ((Map<String, Object>) JsonUtil.decodeFromString(reply, Map.class).get("data")).get("id");
    }

    public static File getFileStore() throws Exception {
        get();
        return fileStore;
    }

    /** Runs SQL on the server's database, e.g. to lay down the rows a test reads. */
    public static void sql(String sql, Object... params) throws Exception {
        get();
        Connection conn = DriverManager.getConnection(DB_URL);
        try {
            PreparedStatement statement = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.execute();
        } finally {
            conn.close();
        }
    }

    /** Empties the tables, for a test class that lays down its own rows. */
    public static void clear(String... tables) throws Exception {
        for (String table : tables) {
            sql("DELETE FROM " + table);
        }
    }

    /** POSTs the form params ("key", "value", ...) as the user and decodes the JSON reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String service, String method, String userId, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + get().getPort() + "/" + service + "/" + method)
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty(QingServer.USER_HEADER, userId);
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        in.close();
        return JsonUtil.decodeFromString(new String(body.toByteArray(), StandardCharsets.UTF_8), Map.class);
    }
}
