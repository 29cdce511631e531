package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.meta.MetaTable;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Narrows a box extracted for analysis schemas published to a light app down to the entities
 * those schemas use.
 */
public class FixPubToLappExtractDataEntity {

    private final SchemaManageDao schemaManageDao;

    public FixPubToLappExtractDataEntity(IDBExcuter dbExcuter) {
        this.schemaManageDao = new SchemaManageDao(dbExcuter);
    }

    /**
     * Drops the box's entities that none of the schemas' data (their books' meta tables) uses. A
     * schema without content uses nothing; when no schema has content the box is left as it is.
     */
    public void filterUnusedEntities(Box box, Set<String> schemaIds) throws SQLException, IOException,
            XmlParsingException, AbstractQingException {
        Set<String> usedEntities = new HashSet<String>();
        boolean anyContent = false;
        for (String schemaId : schemaIds) {
            byte[] content = schemaManageDao.loadSchemaContent(schemaId);
            if (content == null) {
                continue;
            }
            anyContent = true;
            ModelBook modelBook = new ModelBook();
            modelBook.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(content)));
            if (modelBook.getMeta() != null && modelBook.getMeta().getTables() != null) {
                for (MetaTable table : modelBook.getMeta().getTables()) {
                    usedEntities.add(table.getName());
                }
            }
        }
        if (!anyContent) {
            return;
        }
        for (Iterator<AbstractEntity> it = box.getEntities().iterator(); it.hasNext();) {
            if (!usedEntities.contains(it.next().getName())) {
                it.remove();
            }
        }
    }
}
