/*
 * Writes and reads the thumbnail settings of a publish in one table: aperture position and size,
 * scroll offsets, schema and analysis ids, and a refresh schedule. The schedule is stored as the
 * bytes of a Schedule XML element and parsed back after the row is read. Both lookups share one
 * SELECT with a caller-supplied condition. Updates and lookups key on the analysis id or the
 * publish id, and every method passes SQLException on to the caller.
 */
package com.dornemex.bos.qing.publish.thumbnail.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.publish.exception.PublishScheduleModelException;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.Schedule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows of T_QING_PUB_THUMBNAIL_INFO: the light-app thumbnail settings of a publish, its schedule
 * kept as Schedule XML.
 */
public class ThumbnailInfoDao {

    /**
     * Ends in WHERE so that load can append a single condition with one placeholder.
     */
    private static final String SELECT = "SELECT FID, FPUBLISHID, FANALYSISID, FSCHEMAID, FAPELEFT, FAPETOP, FAPEWIDTH,"
            + " FAPEHEIGHT, FSCOLEFT, FSCOTOP, FSCHEDULE FROM T_QING_PUB_THUMBNAIL_INFO WHERE ";

    private IDBExcuter dbExcuter;

    public ThumbnailInfoDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Inserts the settings for the publish; returns the new row's id.
     */
    public String saveThumbnailInfo(ThumbnailInfo thumbnailInfo, String publishId, String schemaId, String analysisId)
            throws SQLException {
        // The id is generated before the insert so it can be returned to the caller.
        String id = dbExcuter.genStringId("T_QING_PUB_THUMBNAIL_INFO");
        // The values must keep the column order; a null schedule is stored as a null FSCHEDULE.
        dbExcuter.execute("INSERT INTO T_QING_PUB_THUMBNAIL_INFO (FID, FPUBLISHID, FANALYSISID, FSCHEMAID, FAPELEFT, FAPETOP,"
                + " FAPEWIDTH, FAPEHEIGHT, FSCOLEFT, FSCOTOP, FSCHEDULE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { id, publishId, analysisId, schemaId, thumbnailInfo.getApertureLeft(),
                        thumbnailInfo.getApertureTop(), thumbnailInfo.getApertureWidth(), thumbnailInfo.getApertureHeight(),
                        thumbnailInfo.getScrollLeft(), thumbnailInfo.getScrollTop(), schedule2Bytes(thumbnailInfo.getSchedule()) });
        return id;
    }

    /**
     * Removes every row of the publish, not just one.
     */
    public void deleteThumbnailInfo(String publishId) throws SQLException {
        dbExcuter.execute("DELETE FROM T_QING_PUB_THUMBNAIL_INFO WHERE FPUBLISHID = ?", new Object[] { publishId });
    }

    /**
     * The settings of the publish, or null when it has none.
     */
    public ThumbnailInfo getThumbnailModelByPublishId(String publishId) throws SQLException, PublishScheduleModelException {
        // If several rows match, load keeps only the first one the result set returns.
        return load("FPUBLISHID = ?", publishId);
    }

    /**
     * The settings whose light-app analysis is the one given, or null.
     */
    public ThumbnailInfo getThumbnailModelByAnalysisId(String analysisId) throws SQLException, PublishScheduleModelException {
        return load("FANALYSISID = ?", analysisId);
    }

    /**
     * Updates every row whose analysis id matches; a null schedule clears the column.
     */
    public void updateThumbnailSchedule(Schedule schedule, String analysisId) throws SQLException {
        dbExcuter.execute("UPDATE T_QING_PUB_THUMBNAIL_INFO SET FSCHEDULE = ? WHERE FANALYSISID = ?",
                new Object[] { schedule2Bytes(schedule), analysisId });
    }

    public void updateThumbnailSchema(String analysisId, String schemaId) throws SQLException {
        dbExcuter.execute("UPDATE T_QING_PUB_THUMBNAIL_INFO SET FSCHEMAID = ? WHERE FANALYSISID = ?",
                new Object[] { schemaId, analysisId });
    }

    private ThumbnailInfo load(String condition, String value) throws SQLException, PublishScheduleModelException {
        // A one-element array lets the anonymous handler pass the raw schedule bytes out. Parsing
        // waits until after the query because handle can only throw SQLException.
        final byte[][] schedule = new byte[1][];
        ThumbnailInfo info = dbExcuter.query(SELECT + condition, new Object[] { value }, new ResultHandler<ThumbnailInfo>() {
            public ThumbnailInfo handle(ResultSet rs) throws SQLException {
                // No matching row gives null, which the caller gets back unchanged.
                if (!rs.next()) {
                    return null;
                }
                ThumbnailInfo info = new ThumbnailInfo();
                info.setId(rs.getString("FID"));
                info.setPublishId(rs.getString("FPUBLISHID"));
                info.setAnalysisId(rs.getString("FANALYSISID"));
                info.setSchemaId(rs.getString("FSCHEMAID"));
                info.setApertureLeft(rs.getInt("FAPELEFT"));
                info.setApertureTop(rs.getInt("FAPETOP"));
                info.setApertureWidth(rs.getInt("FAPEWIDTH"));
                info.setApertureHeight(rs.getInt("FAPEHEIGHT"));
                info.setScrollLeft(rs.getInt("FSCOLEFT"));
                info.setScrollTop(rs.getInt("FSCOTOP"));
                schedule[0] = rs.getBytes("FSCHEDULE");
                return info;
            }
        });
        // A null FSCHEDULE leaves the info without a schedule instead of failing.
        if (info != null && schedule[0] != null) {
            // Read, XML and schedule-model failures on the stored bytes are all wrapped in
            // PublishScheduleModelException, so callers see one exception type.
            try {
                Schedule model = new Schedule();
                model.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(schedule[0])));
                info.setSchedule(model);
            } catch (IOException e) {
                throw new PublishScheduleModelException(e);
            } catch (XmlParsingException e) {
                throw new PublishScheduleModelException(e);
            } catch (ScheduleModelParseException e) {
                throw new PublishScheduleModelException(e);
            }
        }
        return info;
    }

    private static byte[] schedule2Bytes(Schedule schedule) {
        // Lets a missing schedule pass through to the SQL as null.
        if (schedule == null) {
            return null;
        }
        // Serializes under a root named Schedule; load parses the root element of these bytes back
        // through Schedule.fromXml.
        IXmlElement node = XmlUtil.createNode("Schedule");
        schedule.toXml(node);
        return XmlUtil.toByteArray(node);
    }
}
