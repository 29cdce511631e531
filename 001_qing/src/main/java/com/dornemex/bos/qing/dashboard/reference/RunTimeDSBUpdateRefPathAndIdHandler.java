/*
 * Does the same id/path switching as the design-time handler, but on published dashboard reference
 * rows through DashboardPublishDao. Both directions filter by the type name plus a trailing %,
 * optionally by user, and write each changed row back one at a time.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class RunTimeDSBUpdateRefPathAndIdHandler implements AbstractSwitchPathAndIdHandler.IUpdateRefPathAndIdHandler {
	
	private DashboardPublishDao dashboardPublishDao;
	
	private QingContext context;
	
	private ITransactionManagement tx;
	
	private IDBExcuter dbExcuter;
	
	public RunTimeDSBUpdateRefPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.context = context;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}
	
	private DashboardPublishDao getDashboardPublishDao() {
		if(dashboardPublishDao == null){
			dashboardPublishDao = new DashboardPublishDao(this.dbExcuter);
		}
		return dashboardPublishDao;
	}
	
	@Override
	public void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
		// Unlike the design-time id-to-path lookup, this direction also passes the %-suffixed
		// pattern, the same one the reverse method uses.
		String refTypeCondition = refType.name() + "%";
		List<ReferenceMap> pubRefInfo = null;
		// An empty or null userId picks the DAO overload with no user argument.
		if(StringUtils.isEmpty(userId)){
			pubRefInfo = getDashboardPublishDao().loadRefListByRefToId(refToId, refTypeCondition);
		} else {
			pubRefInfo = getDashboardPublishDao().loadRefListByRefToId(refToId, refTypeCondition, userId);
		}
		for(int i = 0; i < pubRefInfo.size(); i++){
			ReferenceMap ref = pubRefInfo.get(i);
			// Going to path form, the id becomes a single space and refPath is stored. An empty
			// list means no rows change.
			ref.setRefToId(" ");
			ref.setRefToFullPath(refPath);
			getDashboardPublishDao().updateRef(ref);
		}
		
	}
	
	@Override
	public void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException {
		String refTypeCondition = refType.name() + "%";
		List<ReferenceMap> pubRefInfo = null;
		if(StringUtils.isEmpty(userId)){
			pubRefInfo = getDashboardPublishDao().loadRefListByFullPath(refPath, refTypeCondition);
		} else {
			pubRefInfo = getDashboardPublishDao().loadRefListByFullPath(refPath, refTypeCondition, userId);
		}
		for (ReferenceMap ref : pubRefInfo) {
			// Going to id form, refId is stored and the full path is cleared to null.
			ref.setRefToId(refId);
			ref.setRefToFullPath(null);
			getDashboardPublishDao().updateRef(ref);
		}
	}
	
}
