/*
 * Declares what a reference type does with its own rows when a dashboard is published: saving,
 * updating and deleting a reference, deleting a publication's content, and preparing carried data.
 * Each call is keyed by the publication id. The reference is given either as its map or by its uid
 * and target id.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.exception.DashboardException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.preparedata.exception.PublishedPrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelParseException;
import com.dornemex.bos.qing.publish.model.PublishPO;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Implemented by reference types that keep rows of their own for a published dashboard.
 */
public interface IPublishable {

    void updatePublishedRef(String publishId, ReferenceMap refMap) throws AbstractQingIntegratedException, SQLException,
            DashboardException;

    /**
     * Takes the reference as uid and target id strings, the same values a ReferenceMap holds under
     * the uid and refToId keys.
     */
    void deletePublishedRef(String publishId, String refUid, String refToId) throws AbstractQingIntegratedException,
            SQLException;

    /**
     * Unlike the other calls, this one also receives the dashboard id and the widget's parsed
     * schema along with the reference map.
     */
    void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook)
            throws PersistentModelParseException, PersistentModelTooModernException, SQLException,
            AbstractQingIntegratedException;

    /**
     * Keyed by the publication id alone, with no reference named.
     */
    void deletePublishContent(String publishId) throws AbstractQingIntegratedException, SQLException;

    /**
     * Prepares the data the reference carries into a published dashboard.
     */
    void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
            throws SubjectModelParseException, PublishedPrepareDataException, ModelParseException,
            AbstractQingIntegratedException, SQLException, IOException;
}
