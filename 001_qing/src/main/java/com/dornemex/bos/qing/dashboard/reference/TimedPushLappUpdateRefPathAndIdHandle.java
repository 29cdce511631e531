/*
 * Keeps the thumbnail settings of scheduled robot pushes from dashboards in step when a reference
 * switches between id and path form. Each update method loads, through LappDao, the YZJ_ROBOT push
 * configs with the dashboard source that match the given id or path, optionally for one user. It
 * rewrites each config's JSON thumbnail through ThumbnailUrlModel and saves it back under the
 * config's own user id. getTimedPublishRefTime counts how many such configs use a given image for
 * the context user.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailUrlModel;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class TimedPushLappUpdateRefPathAndIdHandle implements AbstractSwitchPathAndIdHandler.IUpdateRefPathAndIdHandler {
	
	private LappDao lappDao;
	
	private IDBExcuter dbExcuter;
	
	private QingContext context;
	
	/**
	 * The tx argument is not stored; only the context and executor are kept.
	 */
	public TimedPushLappUpdateRefPathAndIdHandle(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.context = context;
		this.dbExcuter = dbExcuter;
	}
	
	private LappDao getLappDao() {
		if(lappDao == null){
			lappDao = new LappDao(this.dbExcuter);
		}
		return lappDao;
	}
	
	@Override
	public void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
		String dashboardSource = String.valueOf(PublishSourceEnum.dashboard);//送达标识
		List<LappSchedulePushConfigModel> lappConfigs = null;
		if(StringUtils.isEmpty(userId)){
			// Configs are matched by refToId here; an empty or null userId picks the overload
			// without a user argument.
			lappConfigs = getLappDao().loadTimedPublishRefConfigInfo(dashboardSource, PushTargetType.YZJ_ROBOT, refToId);
		} else {
			lappConfigs = getLappDao().loadTimedPublishRefConfigInfo(userId, dashboardSource, PushTargetType.YZJ_ROBOT, refToId);
		}
		for(LappSchedulePushConfigModel lappConfig : lappConfigs){
			String thumbnailPath = lappConfig.getThumbnailPath();
			// The thumbnail is held as JSON. It is parsed, the image file name is set to an empty
			// string and the path model is rebuilt from refPath, then it is serialized back.
			ThumbnailUrlModel thumbnailUrlModel = ThumbnailUrlModel.fromJsonObject(thumbnailPath);
			thumbnailUrlModel.setImageFileName("");
			thumbnailUrlModel.setImageFullPathModel(thumbnailUrlModel.getImageFullPathfromJson(refPath));
			thumbnailPath = thumbnailUrlModel.toJsonObject();
			lappConfig.setThumbnailPath(thumbnailPath);
			String lappConfigUserId = lappConfig.getUserId();
			// Saved under the config's own user, so even when the lookup had no user filter each
			// config is written for its owner.
			getLappDao().updateConfigInfoThumbnail(lappConfig, lappConfigUserId);
		}
	}
	
	@Override
	public void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException {
		String dashboardSource = String.valueOf(PublishSourceEnum.dashboard);//送达标识
		List<LappSchedulePushConfigModel> lappConfigs = null;
		if(StringUtils.isEmpty(userId)){
			// Here the configs are found by refPath instead of by id.
			lappConfigs = getLappDao().loadTimedPublishRefConfigInfo(dashboardSource, PushTargetType.YZJ_ROBOT, refPath);
		} else {
			lappConfigs = getLappDao().loadTimedPublishRefConfigInfo(userId, dashboardSource, PushTargetType.YZJ_ROBOT, refPath);
		}
		for(LappSchedulePushConfigModel lappConfig : lappConfigs){
			String thumbnailPath = lappConfig.getThumbnailPath();
			ThumbnailUrlModel thumbnailUrlModel = ThumbnailUrlModel.fromJsonObject(thumbnailPath);
			// Reverse of updateRefIdToPath: the file name takes refId and the path model is
			// cleared to null.
			thumbnailUrlModel.setImageFileName(refId);
			thumbnailUrlModel.setImageFullPathModel(null);
			thumbnailPath = thumbnailUrlModel.toJsonObject();
			lappConfig.setThumbnailPath(thumbnailPath);
			String lappConfigUserId = lappConfig.getUserId();
			getLappDao().updateConfigInfoThumbnail(lappConfig, lappConfigUserId);
		}
	}

	//验证图片是否被定时推送缩略图引用
	public int getTimedPublishRefTime(String imageName) throws AbstractQingIntegratedException, SQLException{
		// Always scoped to the current context user; unlike the update methods there is no form
		// without a user.
		int publishConfigTimes = 0;
		String dashboardSource = String.valueOf(PublishSourceEnum.dashboard);//送达标识
		String userId = this.context.getUserId();
		publishConfigTimes = getLappDao().getTimedPublishRefTimeOfImage(userId, dashboardSource,
				PushTargetType.YZJ_ROBOT, imageName);
		return publishConfigTimes;
	}
	
}
