/*
 * Reads, inserts and deletes the one content row per map, keyed by FMAPID. The columns hold the
 * names of the map's image, model, SVG, config and thumbnail files, not their contents, together
 * with the creation and modification timestamps. All SQL goes through the injected executor, so
 * setDbExcuter must be called before any other method. The class has no update statement, so
 * changing a stored row means deleteMapContent followed by saveMapContent.
 */
package com.dornemex.bos.qing.map.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.map.model.MapModelContent;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The content row of a map (T_QING_MAP_CONTENT): the names of its files in the map store and its
 * dates.
 */
public class MapDesignerDao {

    private IDBExcuter dbExcuter;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The map's content row, or null when it has none.
     */
    public MapModelContent loadMapContent(String mapId) throws AbstractQingIntegratedException, SQLException {
        // Only the first matching row is read; any further rows with the same FMAPID are ignored.
        return dbExcuter.query("SELECT FMAPID, FIMAGEFILE, FMODELFILE, FSVGFILE, FCONFIGFILE, FTHUMBNAILFILE, FCREATEDATE, FMODIFYDATE"
                + " FROM T_QING_MAP_CONTENT WHERE FMAPID = ?", new Object[] { mapId }, new ResultHandler<MapModelContent>() {
                    public MapModelContent handle(ResultSet rs) throws SQLException {
                        // No row gives null, so a map without stored content reaches callers as
                        // null rather than an empty object.
                        if (!rs.next()) {
                            return null;
                        }
                        MapModelContent content = new MapModelContent();
                        content.setMapId(rs.getString("FMAPID"));
                        content.setImageFileName(rs.getString("FIMAGEFILE"));
                        content.setMapModelFileName(rs.getString("FMODELFILE"));
                        content.setMapSvgFileName(rs.getString("FSVGFILE"));
                        content.setMapConfigFileName(rs.getString("FCONFIGFILE"));
                        content.setMapThumbnailFileName(rs.getString("FTHUMBNAILFILE"));
                        // Both dates are read as JDBC timestamps; a null column leaves the date
                        // null.
                        content.setCreateDate(rs.getTimestamp("FCREATEDATE"));
                        content.setModifyDate(rs.getTimestamp("FMODIFYDATE"));
                        return content;
                    }
                });
    }

    public void saveMapContent(MapModelContent content) throws AbstractQingIntegratedException, SQLException {
        // The eight values are bound in the same order as the column list, so a new column must be
        // added to both lists at the same position.
        dbExcuter.execute("INSERT INTO T_QING_MAP_CONTENT (FMAPID, FIMAGEFILE, FMODELFILE, FSVGFILE, FCONFIGFILE, FTHUMBNAILFILE,"
                + " FCREATEDATE, FMODIFYDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { content.getMapId(),
                content.getImageFileName(), content.getMapModelFileName(), content.getMapSvgFileName(),
                content.getMapConfigFileName(), content.getMapThumbnailFileName(), content.getCreateDate(), content.getModifyDate() });
    }

    public void deleteMapContent(String mapId) throws AbstractQingIntegratedException, SQLException {
        // Deleting an id that has no row affects nothing and raises no error under plain SQL
        // DELETE rules.
        dbExcuter.execute("DELETE FROM T_QING_MAP_CONTENT WHERE FMAPID = ?", new Object[] { mapId });
    }
}
