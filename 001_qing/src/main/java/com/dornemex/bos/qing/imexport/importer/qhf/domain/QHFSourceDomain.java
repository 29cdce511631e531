/*
 * Resolves one entity of an imported package's subject for the data model designer. It loads the
 * subject's data model through QHFDMEntityService, keyed by the source's tag, then finds the
 * entity by name and copies its name, alias and properties into a new DesigntimeDataObject.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.dm.QHFSource;
import com.dornemex.bos.qing.imexport.service.QHFDMEntityService;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;

/**
 * The entities that the subject of an imported package offers to the data model designer.
 */
public class QHFSourceDomain extends AbstractDataSourceDomain<QHFSource> {

    /**
     * The entity of that name in the package subject's data model.
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, QHFSource source, String associateName)
            throws ImportException, EncryptedLicenseCheckException {
        // The model is loaded anew on each call; nothing is cached in this class.
        for (AbstractEntity entity : new QHFDMEntityService(source.getTag()).loadModel().getBoxModel().getEntities()) {
            // Exact name match, and the first entity with that name is taken.
            if (entity.getName().equals(associateName)) {
                DesigntimeDataObject dataObject = new DesigntimeDataObject();
                dataObject.setName(entity.getName());
                dataObject.setAlias(entity.getAlias());
                // The properties are added to the new object's own list, but the property objects
                // themselves are shared with the loaded entity.
                dataObject.getProperties().addAll(entity.getProperties());
                return dataObject;
            }
        }
        // An unknown name fails the call instead of returning null.
        throw new ImportException("no entity " + associateName);
    }
}
