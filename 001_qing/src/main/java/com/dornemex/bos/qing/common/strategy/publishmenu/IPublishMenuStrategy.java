package com.dornemex.bos.qing.common.strategy.publishmenu;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;

import java.util.List;

/**
 * The host's publish menu: names the menu path of files published to app menus and narrows a
 * query to a menu path.
 */
public interface IPublishMenuStrategy extends ICustomStrategy {

    void buildMenuPath(List<FileResourceVO> voList, String userId, QingContext qingContext, ITransactionManagement tx,
            IDBExcuter dbExcuter) throws Exception;

    String appendMenuPath(String originSql, String path, List<Object> appendParams);
}
