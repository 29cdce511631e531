package com.dornemex.bos.qing.linkage;

import com.dornemex.bos.qing.common.cache.LinkageContext;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;

import java.util.List;

/**
 * A kind of source whose entities' rows link to host forms.
 */
public interface ILinkageSourceSupporter {

    /**
     * Adds the linkages of the entities, all of one source, to the context.
     */
    void collectLinkageFormInfo(QingContext qingContext, LinkageContext linkageContext, List<AbstractEntity> entities);
}
