package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The program's facade over the host platform's user directory: names, roles, the Qing admin
 * role, the preset user, time zones and app permissions. The directory is read from the JSON file
 * that the setting qing.users.file names.
 */
public class IntegratedHelper {

    public static final String USERS_FILE = "qing.users.file";

    private static final String ACCESS_ANALYSIS_PERMISSION = "accessanalysis";
    private static final String RESOURCE_STATISTICS_PERMISSION = "resourcestatistics";
    private static final String PUBLIC_IMAGE_PERMISSION = "publicimage";

    private static volatile Directory directory;

    private static class Directory {
        String path;
        String presetUserId;
        String qingAdminRoleId;
        List<User> users;
        Map<String, Form> forms;
    }

    private static class Form {
        String name;
        String path;
    }

    private static class User {
        String id;
        String name;
        String username;
        String timeZone;
        String orgId;
        List<String> roles;
        Map<String, List<String>> appPermissions;
        Map<String, String> lappAccounts;
    }

    private static Directory getDirectory() {
        String path = System.getProperty(USERS_FILE, "stubs/users.json");
        Directory current = directory;
        if (current == null || !path.equals(current.path)) {
            try {
                current = JsonUtil.decodeFromString(
                        new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), Directory.class);
            } catch (IOException e) {
                throw new IntegratedRuntimeException("cannot read the user directory " + path + ": " + e.getMessage());
            }
            current.path = path;
            directory = current;
        }
        return current;
    }

    private static User findUser(String userId) {
        for (User user : getDirectory().users) {
            if (user.id.equals(userId)) {
                return user;
            }
        }
        throw new IntegratedRuntimeException("unknown user " + userId);
    }

    private static User currentUser() {
        QingContext qingContext = QingContext.getCurrent();
        if (qingContext == null) {
            throw new IntegratedRuntimeException("no current user");
        }
        return findUser(qingContext.getUserId());
    }

    /**
     * Users by id: each known id gives {"name", "username"}; unknown ids are left out.
     */
    public static Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) {
        Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
        for (User user : getDirectory().users) {
            if (userIds.contains(Long.valueOf(user.id))) {
                Map<String, Object> names = new HashMap<String, Object>();
                names.put("name", user.name);
                names.put("username", user.username);
                result.put(user.id, names);
            }
        }
        return result;
    }

    public static String getUserName(String userId) {
        return findUser(userId).name;
    }

    public static String getOrgId(String userId) {
        return findUser(userId).orgId;
    }

    public static String getPresetUserId() {
        return getDirectory().presetUserId;
    }

    /**
     * The ids of the user's roles.
     */
    public static Set<String> getUserRoleIds(String userId) {
        return new HashSet<String>(findUser(userId).roles);
    }

    public static boolean isCurrentUserInQingAdminRole() {
        return currentUser().roles.contains(getDirectory().qingAdminRoleId);
    }

    /**
     * Whether the user may use access analysis in the app; an unknown user is an
     * IntegratedRuntimeException.
     */
    public static boolean checkAccessAnalysisPermission(QingContext qingContext, String appId) {
        return hasAppPermission(qingContext, appId, ACCESS_ANALYSIS_PERMISSION);
    }

    /**
     * Whether the user may use resource statistics in the app; an unknown user is an
     * IntegratedRuntimeException.
     */
    public static boolean checkResourceStatisticsPermission(QingContext qingContext, String appId) {
        return hasAppPermission(qingContext, appId, RESOURCE_STATISTICS_PERMISSION);
    }

    /**
     * Whether the user may put images into the public image name spaces of the app: the preset
     * user always, others by their app permission.
     */
    public static boolean checkPublicImagePermission(QingContext qingContext, String appId) {
        return getPresetUserId().equals(qingContext.getUserId()) || hasAppPermission(qingContext, appId, PUBLIC_IMAGE_PERMISSION);
    }

    private static boolean hasAppPermission(QingContext qingContext, String appId, String permission) {
        List<String> forms = findUser(qingContext.getUserId()).appPermissions.get(appId);
        return forms != null && forms.contains(permission);
    }

    /**
     * The user's account in a light-app app (by app type name), or null when there is none.
     */
    public static String getLappUserId(String userId, String appType) {
        Map<String, String> accounts = findUser(userId).lappAccounts;
        return accounts == null ? null : accounts.get(appType);
    }

    /**
     * The display name of a host form (a bill or report); an unknown form is an
     * IntegratedRuntimeException.
     */
    public static String queryFormDisplayName(String formId) {
        Form form = getDirectory().forms.get(formId);
        if (form == null) {
            throw new IntegratedRuntimeException("unknown form " + formId);
        }
        return form.name;
    }

    /**
     * The folder paths of the known forms among those given, by form id.
     */
    public static Map<String, String> queryFormFullPath(Collection<String> formIds) {
        Map<String, String> paths = new HashMap<String, String>();
        for (String formId : formIds) {
            Form form = getDirectory().forms.get(formId);
            if (form != null) {
                paths.put(formId, form.path);
            }
        }
        return paths;
    }

    /**
     * The wall-clock time that the instant shows in the named time zone, as a server-local date.
     * A blank zone leaves the date as it is.
     */
    public static Date convertToTimeZoneDate(String timeZone, Date date) {
        if (StringUtils.isBlank(timeZone)) {
            return date;
        }
        long time = date.getTime();
        return new Date(time + TimeZone.getTimeZone(timeZone).getOffset(time) - TimeZone.getDefault().getOffset(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the current user's time zone, or the server's without one.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        QingContext qingContext = QingContext.getCurrent();
        if (qingContext != null) {
            String timeZone = findUser(qingContext.getUserId()).timeZone;
            if (StringUtils.isNotBlank(timeZone)) {
                format.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
        }
        return format.format(date);
    }
}
