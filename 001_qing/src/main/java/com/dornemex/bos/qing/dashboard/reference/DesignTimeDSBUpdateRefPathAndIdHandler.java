/*
 * Rewrites design-time dashboard reference rows through DashboardDao, switching how a reference
 * points at its target: by id or by full path. updateRefPathToId turns path-based rows into
 * id-based ones, and updateRefIdToPath does the reverse. Each loads the matching rows, optionally
 * limited to one user, changes them in memory and saves them one at a time.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class DesignTimeDSBUpdateRefPathAndIdHandler implements AbstractSwitchPathAndIdHandler.IUpdateRefPathAndIdHandler {
	
	private DashboardDao dashboardDao;
	
	private QingContext context;
	
	private ITransactionManagement tx;
	
	private IDBExcuter dbExcuter;
	
	public DesignTimeDSBUpdateRefPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.context = context;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}
	
	private DashboardDao getDashboardDao() {
		if(dashboardDao == null){
			dashboardDao = new DashboardDao(this.dbExcuter);
		}
		return dashboardDao;
	}
	
	@Override
	public void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException {
		// The type name with a trailing % is passed as the type condition, so for a type named T
		// the pattern is T%. The reverse method passes the bare name instead.
		String refTypeCondition = refType.name() + "%";
		List<ReferenceMap> refInfo = null;
		// An empty or null userId picks the DAO overload that takes no user argument.
		if(StringUtils.isEmpty(userId)){
			refInfo = getDashboardDao().loadRefListByFullPath(refPath, refTypeCondition);
		} else {
			refInfo = getDashboardDao().loadRefListByFullPath(refPath, refTypeCondition, userId);
		}
		for(ReferenceMap ref : refInfo){
			ref.setRefToId(refId);
			ref.setRefToFullPath(null);
			// Going to id form, refId is stored and the full path is cleared to null.
			getDashboardDao().updateRef(ref);
		}
	}
	
	@Override
	public void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
		List<ReferenceMap> refInfo = null;
		if(StringUtils.isEmpty(userId)){
			refInfo = getDashboardDao().loadRefListByRefToId(refToId, refType.name());
		} else {
			refInfo = getDashboardDao().loadRefListByRefToId(refToId, refType.name(), userId);
		}
		for(int i = 0; i < refInfo.size(); i++){
			ReferenceMap ref = refInfo.get(i);
			// Going to path form, the id becomes a single space rather than null and refPath is
			// stored. An empty result list changes nothing.
			ref.setRefToId(" ");
			ref.setRefToFullPath(refPath);
			getDashboardDao().updateRef(ref);
		}
	}
}
