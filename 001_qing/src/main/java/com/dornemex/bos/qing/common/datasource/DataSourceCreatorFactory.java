package com.dornemex.bos.qing.common.datasource;

import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.MultiFileDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.mult.MultiDataSourceVisitor;
import com.dornemex.bos.qing.domain.AbstractDomain;

/**
 * Makes the data sources of the data prepared under a tag: the data source kept in the session
 * for the tag, read through its data files.
 */
public class DataSourceCreatorFactory {

    public static AbstractDomain.IDataSourceCreator getDataSourceCreator(QingContext qingContext, final String tag) {
        return new AbstractDomain.IDataSourceCreator() {
            /**
             * A visitor of the data files of the prepared data, or null when the session holds no
             * data prepared in files under the tag.
             */
            public IDataSourceVisitor createDataSourceVisitor() throws AbstractDataSourceException {
                AbstractDataSource dataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
                if (!(dataSource instanceof MultiFileDataSource)) {
                    return null;
                }
                return new MultiDataSourceVisitor(new MultiDataSourceWrap(((MultiFileDataSource) dataSource).getDataFileVisitorMaps()));
            }
        };
    }
}
