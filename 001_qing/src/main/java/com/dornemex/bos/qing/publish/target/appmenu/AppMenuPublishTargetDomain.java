/*
 * Names app-menu paths by handing the registered IPublishMenuStrategy a batch of FileResourceVO
 * items, one per path, each tagged with from target type "0". The strategy is expected to fill
 * each item's from-path name, which menuPathNames reads back in input order. loadPathNameByPath is
 * a batch of one. getPubInformationById batches every publish and writes the names back by
 * position.
 */
package com.dornemex.bos.qing.publish.target.appmenu;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes into the host's app menus (target type 0). A publish's path holds the menu ids; the
 * registered IPublishMenuStrategy names them. Without one, path names stay empty.
 */
public class AppMenuPublishTargetDomain extends AbstractPublishTargetDomain {

    private final QingContext qingContext;
    private final ITransactionManagement tx;
    private final IDBExcuter dbExcuter;

    public AppMenuPublishTargetDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    @Override
    public String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException {
        try {
            // The input list has a single element, so index 0 is the only name. PublishException
            // is wrapped unchecked here because this override does not declare it.
            return menuPathNames(Collections.singletonList(path)).get(0);
        } catch (PublishException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<PublishVO> getPubInformationById(List<PublishVO> publishVOs) throws PublishException {
        List<String> paths = new ArrayList<String>(publishVOs.size());
        for (PublishVO publishVO : publishVOs) {
            paths.add(publishVO.getPath());
        }
        // The names line up index by index with publishVOs, because menuPathNames returns exactly
        // one name per input path, in the same order.
        List<String> names = menuPathNames(paths);
        for (int i = 0; i < publishVOs.size(); i++) {
            publishVOs.get(i).setPathText(names.get(i));
        }
        return publishVOs;
    }

    private List<String> menuPathNames(List<String> paths) throws PublishException {
        List<FileResourceVO> files = new ArrayList<FileResourceVO>(paths.size());
        for (String path : paths) {
            FileResourceVO file = new FileResourceVO();
            // "0" is the app-menu target type written as a string, matching case 0 of
            // PublishTargetDomainFactory.
            file.setFromTargetType("0");
            file.setFromPath(path);
            files.add(file);
        }
        // The strategy is looked up on each call rather than kept in a field.
        IPublishMenuStrategy strategy = CustomStrategyRegistrar.getStrategy(IPublishMenuStrategy.class);
        if (strategy != null) {
            try {
                strategy.buildMenuPath(files, qingContext.getUserId(), qingContext, tx, dbExcuter);
            } catch (Exception e) {
                // Every failure inside the strategy, runtime exceptions included, becomes a
                // PublishException, so callers deal with a single checked type.
                throw new PublishException(e);
            }
        }
        // One name is added per item, duplicates included, so the size and order of the result
        // match the paths given.
        List<String> names = new ArrayList<String>(files.size());
        for (FileResourceVO file : files) {
            names.add(file.getFromPathName());
        }
        return names;
    }
}
