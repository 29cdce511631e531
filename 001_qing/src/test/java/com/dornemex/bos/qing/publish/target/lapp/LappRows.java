package com.dornemex.bos.qing.publish.target.lapp;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.stubs.ChatRobotWebhookStandIn;
import com.dornemex.bos.qing.util.ModelBookUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rows and requests the light-app tests share: a model book, push configs, a published analysis
 * and the chat-robot webhook stand-in.
 */
class LappRows {

    /** A model book whose page defines the warning rule "high". */
    static final String BOOK = "{\"pages\":[{\"name\":\"Sales\",\"model\":{\"type\":\"chart\","
            + "\"warningRuleDefinitions\":[{\"name\":\"high\"}]}}]}";

    static final String[] TABLES = { "T_QING_PUSH_CONFIG_INFO", "T_QING_PUSH_CHAT_ROBOT", "T_QING_PUSH_MISSIONCLOUD",
            "T_QING_PUSH_CONFIG_SCHEMA", "T_QING_PUSH_SCHEMA_REF", "T_QING_PUSH_THUMBNAIL_INFO", "T_QING_PUSH_RECORD",
            "T_QING_PUSH_RECORD_CONFIG", "T_QING_PUBLISH", "T_QING_PUBLISH_PERMISSION", "T_QING_PUB_OPER_PERMISSIONS",
            "T_QING_SASCHEMA", "T_QING_SASCHEMA_CONTENT", "T_QING_PUB_THUMBNAIL_INFO", "T_QING_SCHEDULE_JOB",
            "T_QING_SCHEDULE_EXECUTE", "T_QING_EXCEPTION_LOG", "T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_THEME_DATA",
            "T_QING_THIRDPARTY_CONFIG", "T_QING_PUB_LAPP_CONFIG", "T_QING_DATACENTER" };

    private static ChatRobotWebhookStandIn robots;

    static synchronized ChatRobotWebhookStandIn robots() throws Exception {
        if (robots == null) {
            robots = new ChatRobotWebhookStandIn(0);
            robots.start();
        }
        return robots;
    }

    /** Clears the tables and lays down theme T1 "Orders" in group "Sales" with its extracted data. */
    static void reset() throws Exception {
        QingTestServer.get();
        clear(TABLES);
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME) VALUES ('G1', 'Sales')");
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID) VALUES ('T1', 'Orders', '0', '1001', 'G1')");
        sql("INSERT INTO T_QING_THEME_DATA (FID, FTHEMEID, FUSERID, FCREATEDATE) VALUES ('D1', 'T1', '1001', ?)",
                Timestamp.valueOf("2026-06-01 10:00:00"));
    }

    /** A light-app publish of T1 by the user, with BOOK as its default schema. */
    static void publish(String publishId, String name, String userId) throws Exception {
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID, FCARRYDATA)"
                + " VALUES (?, ?, 'lightapp', '2', ?, ?, 'subject', 'T1', 1)", publishId, name, userId,
                new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO T_QING_SASCHEMA (FID, FBIZTAG, FSCHEMANAME, FSOURCE, FISDEFAULT) VALUES (?, ?, ?, 1, TRUE)",
                "S" + publishId, publishId, name);
        sql("INSERT INTO T_QING_SASCHEMA_CONTENT (FSCHEMAID, FINDEX, FCONTENT) VALUES (?, 0, ?)", "S" + publishId,
                ModelBookUtil.toByte(ModelJsonDecoder.decode(BOOK)));
    }

    /** The JSON of a push config of T1 to the webhooks, with the schedule given as JSON. */
    static String config(String id, String name, int pushTarget, String schedule, String warningRule, String... webhooks) {
        StringBuilder list = new StringBuilder();
        for (String webhook : webhooks) {
            list.append(list.length() == 0 ? "" : ",").append('"').append(webhook).append('"');
        }
        return "{\"lappSchedulePushConfigModel\":{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"name\":\"" + name
                + "\",\"nameRule\":\"yyyyMMdd\",\"descText\":\"Orders of the day\",\"tagId\":\"T1\",\"sourceType\":\"subject\","
                + "\"schedule\":" + schedule + ",\"openSchedule\":true,\"schemaType\":0,\"pushTargetType\":" + pushTarget
                + ",\"apeWidth\":200,\"apeHeight\":100" + (warningRule == null ? "" : ",\"warningRuleName\":\"" + warningRule + "\"")
                + "},\"webhookList\":[" + list + "],\"pushToTarget\":1,\"userIds\":\"1001,1002\"}";
    }

    /** Calls the light-app service as the user and returns the reply's data; a failed reply fails. */
    static Object call(String method, String userId, String... params) throws Exception {
        Map<String, Object> reply = QingTestServer.post("LappService", method, userId, params);
        if (!Boolean.TRUE.equals(reply.get("success"))) {
            throw new AssertionError(method + ": " + reply.get("errorMsg"));
        }
        return reply.get("data");
    }

    /** Saves the push config (JSON) of T1 with BOOK as its schema and thumbnail schema; returns its id. */
    static String saveConfig(String userId, String config, String... params) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("tag", "T1", "modelBook", BOOK, "thumbnailModelBook", BOOK,
                "configModel", config, "paramPathPrefix", "/ctx"));
        all.addAll(Arrays.asList(params));
        call("saveConfigInfo", userId, all.toArray(new String[0]));
        String name = config.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1");
        return column("SELECT FID FROM T_QING_PUSH_CONFIG_INFO WHERE FNAME = ? AND FUSERID = ?", name, userId).get(0);
    }

    /** The first column of each row of the query. */
    static List<String> column(String query, Object... params) throws SQLException {
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        try {
            return dbExcuter.query(query, params, new ResultHandler<List<String>>() {
                public List<String> handle(ResultSet rs) throws SQLException {
                    List<String> values = new ArrayList<String>();
                    while (rs.next()) {
                        values.add(rs.getString(1));
                    }
                    return values;
                }
            });
        } finally {
            dbExcuter.release();
        }
    }

    /** Waits up to ten seconds for the query to give a row; returns its first column. */
    static String await(String query, Object... params) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<String> values = column(query, params);
            if (!values.isEmpty()) {
                return values.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row for " + query);
    }
}
