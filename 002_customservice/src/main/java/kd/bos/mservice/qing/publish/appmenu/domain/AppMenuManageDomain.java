package kd.bos.mservice.qing.publish.appmenu.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.qing.publish.appmenu.model.PublishAppMenuFolderNode;

/**
 * Stand-in for the host platform's app-menu management: serves the app-menu tree from the JSON
 * data file that the setting qing.appmenu.file names (default stubs/appmenu.json). Each node
 * gives "cloudId", "appId", "appMenuId", "appMenuId2" (the ids of its levels), "displayName" and
 * "children"; the root is the file's object itself.
 */
public class AppMenuManageDomain {

    public static final String APP_MENU_FILE = "qing.appmenu.file";

    public AppMenuManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
    }

    /**
     * The whole tree as the data file holds it; this stand-in keeps no per-user menu rights, so
     * the user and the flag the host's call takes leave it unchanged.
     */
    @SuppressWarnings("unchecked")
    public PublishAppMenuFolderNode getAppMenuTree(String userId, boolean flag) throws IOException {
        String path = System.getProperty(APP_MENU_FILE, "stubs/appmenu.json");
        String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        return toNode(JsonUtil.decodeFromString(json, Map.class));
    }

    @SuppressWarnings("unchecked")
    private static PublishAppMenuFolderNode toNode(Map<String, Object> values) {
        PublishAppMenuFolderNode node = new PublishAppMenuFolderNode((String) values.get("cloudId"), (String) values.get("appId"),
                (String) values.get("appMenuId"), (String) values.get("appMenuId2"), (String) values.get("displayName"));
        List<Map<String, Object>> children = (List<Map<String, Object>>) values.get("children");
        if (children != null) {
            for (Map<String, Object> child : children) {
                node.getChildren().add(toNode(child));
            }
        }
        return node;
    }
}
