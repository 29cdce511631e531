/*
 * Reads and writes the map library: map rows joined to their group for its name, groups looked up
 * by id or by owner, name and name space, and the cleanup of empty groups. Every map read shares
 * one select and one row mapper, so loadMap, loadMapForExport and getMapPath return the same shape
 * and differ only in how the name space is filled. Saving replaces a map row by deleting its id
 * and then inserting it again. setDbExcuter must run before any query.
 */
package com.dornemex.bos.qing.map.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.map.model.MapGroupVO;
import com.dornemex.bos.qing.map.model.MapType;
import com.dornemex.bos.qing.map.model.MapVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The map library: maps (T_QING_MAP) in groups (T_QING_MAP_GROUP) of their owners, each in a
 * name space (its code).
 */
public class MapManageDao {

    /**
     * A LEFT JOIN, so a map whose group row is missing is still returned, with FGROUPNAME null.
     * Callers append their own WHERE clause.
     */
    private static final String SELECT_MAP = "SELECT M.FID, M.FNAME, M.FDESC, M.FNAMESPACE, M.FMAPTYPE, M.FVERSION, M.FGROUPID,"
            + " M.FCREATEDATE, G.FNAME AS FGROUPNAME FROM T_QING_MAP M LEFT JOIN T_QING_MAP_GROUP G ON G.FID = M.FGROUPID";

    private IDBExcuter dbExcuter;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The map with its group's name, or null when there is none.
     */
    public MapVO loadMap(String mapId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SELECT_MAP + " WHERE M.FID = ?", new Object[] { mapId }, new ResultHandler<MapVO>() {
            public MapVO handle(ResultSet rs) throws SQLException {
                // Only the first row is mapped, and the stored name space is kept as it is, null
                // included.
                return rs.next() ? toMap(rs, rs.getString("FNAMESPACE")) : null;
            }
        });
    }

    /**
     * The map as a package exports it; a map stored without a name space is taken to be in the
     * given one.
     */
    public MapVO loadMapForExport(String mapId, final String nameSpaceCode) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SELECT_MAP + " WHERE M.FID = ?", new Object[] { mapId }, new ResultHandler<MapVO>() {
            public MapVO handle(ResultSet rs) throws SQLException {
                if (!rs.next()) {
                    return null;
                }
                String nameSpace = rs.getString("FNAMESPACE");
                // A stored null name space is replaced by the given code. With code "nsA", a row
                // without a name space comes back as "nsA", while a row with "nsB" keeps "nsB".
                return toMap(rs, nameSpace == null ? nameSpaceCode : nameSpace);
            }
        });
    }

    /**
     * The map's name space, group name and name, which make its path.
     */
    public MapVO getMapPath(String mapId) throws AbstractQingIntegratedException, SQLException {
        // Delegates to loadMap, so it returns the whole map object, or null for an unknown id, and
        // the caller reads the path parts from it.
        return loadMap(mapId);
    }

    public MapGroupVO loadMapGroupById(String groupId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FNAME, FNAMESPACE FROM T_QING_MAP_GROUP WHERE FID = ?", new Object[] { groupId },
                new ResultHandler<MapGroupVO>() {
                    public MapGroupVO handle(ResultSet rs) throws SQLException {
                        return rs.next() ? toGroup(rs) : null;
                    }
                });
    }

    /**
     * The user's group of the name in the name space, or null.
     */
    public MapGroupVO loadMapGroupByName(String userId, String groupName, String nameSpaceCode)
            throws AbstractQingIntegratedException, SQLException {
        // All three values must match. Under SQL comparison a null name space code or group name
        // matches no row, so the result is then null.
        return dbExcuter.query("SELECT FID, FNAME, FNAMESPACE FROM T_QING_MAP_GROUP WHERE FUSERID = ? AND FNAME = ? AND FNAMESPACE = ?",
                new Object[] { userId, groupName, nameSpaceCode }, new ResultHandler<MapGroupVO>() {
                    public MapGroupVO handle(ResultSet rs) throws SQLException {
                        return rs.next() ? toGroup(rs) : null;
                    }
                });
    }

    public void insertMapGroup(MapGroupVO group, String userId) throws AbstractQingIntegratedException, SQLException {
        // The caller supplies the group id; nothing here generates or checks it.
        dbExcuter.execute("INSERT INTO T_QING_MAP_GROUP (FID, FNAME, FNAMESPACE, FUSERID) VALUES (?, ?, ?, ?)",
                new Object[] { group.getMapGroupId(), group.getMapGroupName(), group.getNameSpace(), userId });
    }

    /**
     * Stores the map's row for the user, replacing the row of the same id.
     */
    public void saveMap(MapVO map, String userId, Date createDate) throws AbstractQingIntegratedException, SQLException {
        // The delete comes first, so saving an existing id replaces its row instead of adding a
        // second one. The stored creation date becomes whatever createDate is passed, not the one
        // the old row held.
        dbExcuter.execute("DELETE FROM T_QING_MAP WHERE FID = ?", new Object[] { map.getMapId() });
        // The map type is stored by its enum name, and a null type stays null. toMap reverses this
        // with valueOf.
        dbExcuter.execute("INSERT INTO T_QING_MAP (FID, FNAME, FDESC, FNAMESPACE, FMAPTYPE, FVERSION, FGROUPID, FUSERID, FCREATEDATE)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { map.getMapId(), map.getMapName(), map.getMapDescription(),
                map.getNameSpace(), map.getMapType() == null ? null : map.getMapType().name(), map.getVersion(),
                map.getMapGroupId(), userId, createDate });
    }

    /**
     * Removes the user's groups that hold no map.
     */
    public void deleteEmptyGroups(String userId) throws AbstractQingIntegratedException, SQLException {
        // The correlated subquery keeps any group that still holds at least one map. Groups of
        // other users are never touched, even when they are empty.
        dbExcuter.execute("DELETE FROM T_QING_MAP_GROUP WHERE FUSERID = ? AND NOT EXISTS"
                + " (SELECT 1 FROM T_QING_MAP M WHERE M.FGROUPID = T_QING_MAP_GROUP.FID)", new Object[] { userId });
    }

    /**
     * Reads FGROUPNAME, which only the SELECT_MAP join provides, so this mapper fits only result
     * sets from that query.
     */
    private static MapVO toMap(ResultSet rs, String nameSpace) throws SQLException {
        MapVO map = new MapVO();
        map.setMapId(rs.getString("FID"));
        map.setMapName(rs.getString("FNAME"));
        map.setMapDescription(rs.getString("FDESC"));
        map.setNameSpace(nameSpace);
        String mapType = rs.getString("FMAPTYPE");
        // MapType.valueOf throws IllegalArgumentException for a stored name that is not one of the
        // enum's constants.
        map.setMapType(mapType == null ? null : MapType.valueOf(mapType));
        map.setVersion(rs.getString("FVERSION"));
        map.setMapGroupId(rs.getString("FGROUPID"));
        map.setMapGroupName(rs.getString("FGROUPNAME"));
        Timestamp createDate = rs.getTimestamp("FCREATEDATE");
        // The creation date is handed out as epoch milliseconds in text: a timestamp whose
        // getTime() is 1500 becomes "1500". A null column stays null.
        map.setCreateDate(createDate == null ? null : String.valueOf(createDate.getTime()));
        return map;
    }

    private static MapGroupVO toGroup(ResultSet rs) throws SQLException {
        MapGroupVO group = new MapGroupVO();
        group.setMapGroupId(rs.getString("FID"));
        group.setMapGroupName(rs.getString("FNAME"));
        group.setNameSpace(rs.getString("FNAMESPACE"));
        return group;
    }
}
