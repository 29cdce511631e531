/*
 * Removes preset images that nothing refers to, and counts how often an image file is referenced
 * by published dashboards, dashboards, external reports and timed pushes. Its three DAOs are
 * created on first use from the inherited dbExcuter and then reused. deleteNoRefImage runs inside
 * one transaction: it asks getRefTimeOfImage for each preset image, deletes the records of
 * unreferenced ones, and removes their files only after every image has been checked. Any
 * exception marks the transaction for rollback and is logged rather than rethrown.
 */
package com.dornemex.bos.qing.imagelibrary.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.reference.TimedPushLappUpdateRefPathAndIdHandle;
import com.dornemex.bos.qing.extreport.dao.ExtRptRefDaoImpl;
import com.dornemex.bos.qing.imagelibrary.domian.ImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.model.ImageLibURL;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QingImageLibraryDomain extends ImageLibraryDomain{

	private DashboardDao dashboardDao;
	private DashboardPublishDao dashboardPublishDao;
	private ExtRptRefDaoImpl extRptRefDao;

	private DashboardDao getDashboardDao() {
		if(dashboardDao == null){
			dashboardDao = new DashboardDao(dbExcuter);
		}
		return dashboardDao;
	}

	private DashboardPublishDao getDashboardPublishDao() {
		if(dashboardPublishDao == null){
			dashboardPublishDao = new DashboardPublishDao(dbExcuter);
		}
		return dashboardPublishDao;
	}

	private ExtRptRefDaoImpl getExtRefDao() {
		if(extRptRefDao == null){
			extRptRefDao = new ExtRptRefDaoImpl(dbExcuter);
		}
		return extRptRefDao;
	}

	/**
	 * Callers get no signal of failure, because errors are only logged. The thumbnail and image
	 * file names are queued so that a failure while scanning stops before any file on disk is
	 * touched.
	 */
	public void deleteNoRefImage(String userId) {
		try {
			tx.beginRequired();
			List<ImageModel> images = this.getImageLibraryDao().getAllPresetImage();
			List<String> deleteImageFiles = new ArrayList<String>();
			for (int i = 0; i < images.size(); i++) {
				ImageModel image = images.get(i);
				String imageFileName = image.getImageFileName();
				int refTime = getRefTimeOfImage(imageFileName);
				// Zero means none of the four sources counted this file name, so the record and
				// both of its files go.
				if (refTime == 0) {
					String imageId = image.getId();
					String thumbnailFileName = image.getThumbnailFileName();

					this.getImageLibraryDao().deleteImage(imageId, userId);
					deleteImageFiles.add(thumbnailFileName);
					deleteImageFiles.add(imageFileName);
				}
			}
			
			// The files are removed while the transaction is still open, after all record
			// deletions have been issued.
			for(String deleteImageFileName : deleteImageFiles){
				deleteImageFile(deleteImageFileName, false);
			}
		} catch (Exception e) {
			tx.markRollback();
			LogUtil.error(e.getMessage(), e);
		}finally{
			tx.end();
		}
		
	}

	/**
	 * Gets the total by adding four separate counts for the same path. For example, 1 published
	 * dashboard, 0 dashboards, 2 external reports and 0 timed pushes give 3. Only SQLException is
	 * wrapped into QingImglibException, and the other declared exceptions pass through unchanged.
	 */
	public int getRefTimeOfImage(String imageFilePath) throws AbstractQingIntegratedException, QingImglibException {
		int dsbPubRefTimes = 0;
		int dsbRefTimes = 0;
		int extRptRefTimes = 0;
		int timedPublishTimes = 0;
		try {
			dsbPubRefTimes = getDashboardPublishDao().getRefTimeOfImage(imageFilePath);
			dsbRefTimes = getDashboardDao().getRefTimeOfImage(imageFilePath);
			extRptRefTimes = getExtRefDao().refTime(imageFilePath);
			// A new handle is built on every call from the inherited context, transaction and
			// executor.
			TimedPushLappUpdateRefPathAndIdHandle timedPushLappHandle = new TimedPushLappUpdateRefPathAndIdHandle(context, tx, dbExcuter);
			timedPublishTimes = timedPushLappHandle.getTimedPublishRefTime(imageFilePath);

			return dsbPubRefTimes + dsbRefTimes + timedPublishTimes + extRptRefTimes;
		} catch (SQLException e) {
			throw new QingImglibException(e, "fail to load image ref times.");
		}
	}

	/**
	 * Delegates to ImageLibURL, so the path must contain at least one slash.
	 */
	public String fixFullPathNamespace(String fullPath){
		ImageLibURL imageLibURL = new ImageLibURL(fullPath);
		return imageLibURL.fixFullPathNamespace();
	}

}
