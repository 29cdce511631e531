/*
 * Switches dashboard timing-push references between id and path form through DsbTimingPushDao.
 * Each direction runs two passes over the same DAO. The first covers the general timing-push rows,
 * matched by the type name plus a trailing %. The second covers the robot-push rows, matched by
 * the bare type name. Both passes can be limited to one user and save each row one at a time with
 * updateRef. If the second pass fails, the first pass's updates stay in place unless the caller's
 * transaction rolls them back.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushDao;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class TimingPushDSBUpdateRefPathAndIdHandler implements AbstractSwitchPathAndIdHandler.IUpdateRefPathAndIdHandler {
	
	private QingContext context;
	
	private ITransactionManagement tx;
	
	private IDBExcuter dbExcuter;
	
	private DsbTimingPushDao dsbTimingPushDao;
	
	public TimingPushDSBUpdateRefPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.context = context;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}
	
	private DsbTimingPushDao getDsbTimingPushDao() {
		if(dsbTimingPushDao == null){
			dsbTimingPushDao = new DsbTimingPushDao(this.dbExcuter);
		}
		return dsbTimingPushDao;
	}
	
	@Override
	public void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
		// Computed once and reused to pick the DAO overload in both passes.
		boolean userIdIsNull = StringUtils.isEmpty(userId);
		String refTypeCondition = refType.name() + "%";
		List<ReferenceMap> timingPushRefInfo = null;
		if(userIdIsNull){
			timingPushRefInfo = getDsbTimingPushDao().loadRefListByRefToId(refToId, refTypeCondition);
		} else {
			timingPushRefInfo = getDsbTimingPushDao().loadRefListByRefToId(refToId, refTypeCondition, userId);
		}
		for(int i = 0; i < timingPushRefInfo.size(); i++){
			ReferenceMap ref = timingPushRefInfo.get(i);
			// Going to path form, the id is set to a single space and refPath is stored.
			ref.setRefToId(" ");
			ref.setRefToFullPath(refPath);
			getDsbTimingPushDao().updateRef(ref);
		}

		List<ReferenceMap> robotTimingPushRef = null;
		if(userIdIsNull){
			// Robot-push rows are looked up with the bare type name, not the % pattern.
			robotTimingPushRef = getDsbTimingPushDao().loadRobotPushRefListByRefToId(refToId, refType.name());
		} else {
			robotTimingPushRef = getDsbTimingPushDao().loadRobotPushRefListByRefToId(refToId, refType.name(), userId);
		}
		for(int i = 0; i < robotTimingPushRef.size(); i++){
			ReferenceMap ref = robotTimingPushRef.get(i);
			ref.setRefToId(" ");
			ref.setRefToFullPath(refPath);
			// Robot rows are saved through the same updateRef as the general rows.
			getDsbTimingPushDao().updateRef(ref);
		}
	}
	
	@Override
	public void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException {
		boolean userIdIsNull = StringUtils.isEmpty(userId);
		String refTypeCondition = refType.name() + "%";
		List<ReferenceMap> emailTimingPushRefInfo = null;
		if(userIdIsNull){
			// The general rows are found by full path and the % pattern; each is then set to refId
			// with its path cleared.
			emailTimingPushRefInfo = getDsbTimingPushDao().loadRefListByFullPath(refPath, refTypeCondition);
		} else {
			emailTimingPushRefInfo = getDsbTimingPushDao().loadRefListByFullPath(refPath, refTypeCondition, userId);
		}
		for(ReferenceMap ref : emailTimingPushRefInfo) {
			ref.setRefToId(refId);
			ref.setRefToFullPath(null);
			getDsbTimingPushDao().updateRef(ref);
		}
		
		List<ReferenceMap> robotTimingPushRefInfo = null;
		if(userIdIsNull){
			// Next come the robot-push rows, found by full path and the bare type name and changed
			// the same way.
			robotTimingPushRefInfo = getDsbTimingPushDao().loadRobotPushRefListByFullPath(refPath, refType.name());
		} else {
			robotTimingPushRefInfo = getDsbTimingPushDao().loadRobotPushRefListByFullPath(refPath, refType.name(), userId);
		}
		for(ReferenceMap ref : robotTimingPushRefInfo) {
			ref.setRefToId(refId);
			ref.setRefToFullPath(null);
			getDsbTimingPushDao().updateRef(ref);
		}
	}
}
