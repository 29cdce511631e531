/*
 * Contract every dashboard reference type implements: creating, copying between users, deleting,
 * saving and resolving references. It also hands out the object that switches references between
 * id and path form. AbstractRefHandler supplies createReference and relies on loadRefFullPath and
 * isRefPreset.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.dashboard.exception.DashboardException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IRefHandler {

	Map<String, Object> createReference(Map<String, String> params) throws AbstractQingException;
	
	/**
	 * Both copy methods receive a caller-owned rollbacks list of IFileRollback entries;
	 * copyExecutionReference also takes a package type.
	 */
	void copyReference(String currUserId, String destUserId, ReferenceMap ref, List<AbstractThemeManageDomain.IFileRollback> rollbacks)
			throws AbstractQingIntegratedException, SQLException;
	
	void copyExecutionReference(String currUserId, String destUserId, ReferenceMap ref, List<AbstractThemeManageDomain.IFileRollback> rollbacks, int pkgType)
			throws AbstractQingIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException;
	
	void deleteReference(String userId, ReferenceMap ref) throws AbstractQingIntegratedException, SQLException;
	
	void saveOrUpdateReference(String userId, ReferenceMap ref) throws DashboardException, AbstractQingIntegratedException, SQLException;
	
	String loadRefFullPath(ReferenceMap ref, String userId) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * Called by createReference, whose result stores the answer as the text true or false.
	 */
	boolean isRefPreset(String refToId) throws AbstractQingIntegratedException, SQLException;
	
	ISwitchPathAndIdHandler getSwitchPathAndIdHandler();
	
}
