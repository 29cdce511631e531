package com.dornemex.bos.qing.data.domain.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.data.exception.entity.EntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.data.exception.entity.EntityPermissionServiceException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;

/**
 * What a kind of source offers besides its data: its entities for the designer and the checks
 * of an entity for a user. A source without checks of its own lets every user analyse every
 * entity.
 */
public abstract class AbstractDataSourceDomain<T extends AbstractSource> {

    /**
     * The entity of the source named by associateName, as the designer offers it.
     */
    public abstract DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, T source, String associateName)
            throws AbstractQingException;

    /**
     * Throws when the user may not view the entity's data.
     */
    public void checkEntityPermission(QingContext qingContext, Entity entity) throws NoEntityPermissionException,
            EntityPermissionServiceException {
    }

    /**
     * Throws when the entity may not be analysed.
     */
    public void checkSupportQingAnalysis(QingContext qingContext, Entity entity) throws EntityNotSupportQingAnalysisException {
    }
}
