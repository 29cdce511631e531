package com.dornemex.bos.qing.imagelibrary.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.reference.DesignTimeDSBUpdateRefPathAndIdHandler;
import com.dornemex.bos.qing.dashboard.reference.RunTimeDSBUpdateRefPathAndIdHandler;
import com.dornemex.bos.qing.dashboard.reference.TimedPushLappUpdateRefPathAndIdHandle;
import com.dornemex.bos.qing.dashboard.reference.TimingPushDSBUpdateRefPathAndIdHandler;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Switches picture references between the image's file name and its path (a PathModel JSON):
 * design-time and published dashboards, timing pushes and robot-push thumbnails.
 */
public class PictureSwitchPathAndIdHandler extends AbstractSwitchPathAndIdHandler {

    private ImageLibraryDao imageLibraryDao;

    public PictureSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        super(context, tx, dbExcuter);
    }

    private ImageLibraryDao getImageLibraryDao() {
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    @Override
    protected RefTypeEnum getRefType() {
        return RefTypeEnum.picture;
    }

    @Override
    protected List<IUpdateRefPathAndIdHandler> getUpdateRefPathAndIdHandlers() {
        return Arrays.<IUpdateRefPathAndIdHandler> asList(new DesignTimeDSBUpdateRefPathAndIdHandler(context, tx, dbExcuter),
                new RunTimeDSBUpdateRefPathAndIdHandler(context, tx, dbExcuter),
                new TimingPushDSBUpdateRefPathAndIdHandler(context, tx, dbExcuter),
                new TimedPushLappUpdateRefPathAndIdHandle(context, tx, dbExcuter));
    }

    /**
     * The image's path as PathModel JSON; null when no image has that file name.
     */
    public String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
        PathModel pathModel = getImageLibraryDao().getPathModel(refToId);
        return pathModel == null ? null : JsonUtil.encodeToString(pathModel);
    }

    /**
     * The file name of the image at the path given as PathModel JSON; null when there is none.
     */
    public String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException {
        PathModel pathModel = JsonUtil.decodeFromString(fullPath, PathModel.class);
        CategoryTypeEnum type = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(pathModel.getNameSpace()));
        if (type == null) {
            return null;
        }
        String ownerId = type == CategoryTypeEnum.system ? IntegratedHelper.getPresetUserId() : userId;
        return getImageLibraryDao().getImageFileNameByFullPath(type, pathModel.getGroupName(), pathModel.getName(), ownerId);
    }

    /**
     * The file name of the user's image of that name in a category of that name; null when there
     * is none.
     */
    public String switchRefPathToId(String groupName, String name, String userId) throws AbstractQingIntegratedException,
            SQLException {
        ImageModel image = getImageLibraryDao().loadModelByImageNameAndCategoryName(groupName, name, userId);
        return image == null ? null : image.getImageFileName();
    }
}
