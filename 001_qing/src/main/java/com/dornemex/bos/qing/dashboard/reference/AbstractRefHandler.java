/*
 * Base for dashboard reference handlers. It holds the transaction manager and reference type,
 * lazily builds the DAOs its subclasses query, and implements createReference as a template.
 * createReference asks the subclass for the reference map and lets it add its own content to the
 * result. It then resolves the target's full path and preset flag through loadRefFullPath and
 * isRefPreset, which subclasses supply from IRefHandler. Each DAO getter builds its object from
 * the inherited dbExcuter on first call and reuses it after that, so dbExcuter must be set before
 * any getter runs.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.dao.ExtReportDao;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.domain.ThemeDomain;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushDao;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRefHandler extends AbstractPublishPrepareDataHandler implements IRefHandler {
	
	protected ITransactionManagement tx;
	
	/**
	 * Set by subclasses through the protected setRefType.
	 */
	protected RefTypeEnum refType;
	
	public ITransactionManagement getTx() {
		return tx;
	}
	
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}
	
	protected void setRefType(RefTypeEnum refType){
		this.refType = refType;
	}
	
	/**
	 * Each DAO or domain field below stays null until its getter is first called, and that one
	 * object is then kept for the life of this handler.
	 */
	private DashboardDao dashboardDao;
	
	private DashboardPublishDao dashboardPublishDao;
	
	private IThemeDao iThemeDao;
	
	private ThemeDomain themeDomain;
	
	private IThemeGroupDao iThemeGroupDao;
	
	private DsbTimingPushDao dsbTimingPushDao;
	
	private ExtReportDao extReportDao;
	
	protected DashboardDao getDashboardDao() {
		if(dashboardDao == null){
			dashboardDao = new DashboardDao(this.dbExcuter);
		}
		return dashboardDao;
	}
	
	
	protected DashboardPublishDao getDashboardPublishDao() {
		if(dashboardPublishDao == null){
			dashboardPublishDao = new DashboardPublishDao(this.dbExcuter);
		}
		return dashboardPublishDao;
	}

	protected IThemeDao getThemeDao() {
		if (iThemeDao == null) {
			iThemeDao = new ThemeDaoImpl(this.dbExcuter);
		}
		return iThemeDao;
	}
	
	/**
	 * Unlike the DAOs, the theme domain also needs the inherited context as well as the executor.
	 */
	protected ThemeDomain getThemeDomain() {
		if (themeDomain == null) {
			themeDomain = new ThemeDomain(this.context, this.dbExcuter);
		}
		return themeDomain;
	}
	
	protected IThemeGroupDao getThemeGroupDao() {
		if (iThemeGroupDao == null) {
			iThemeGroupDao = new ThemeGroupDaoImpl(this.dbExcuter);
		}
		return iThemeGroupDao;
	}

	
	protected DsbTimingPushDao getDsbTimingPushDao() {
		if(dsbTimingPushDao == null){
			dsbTimingPushDao = new DsbTimingPushDao(this.dbExcuter);
		}
		return dsbTimingPushDao;
	}
	
	protected ExtReportDao getExtReportDao() {
		if(extReportDao == null){
			extReportDao = new ExtReportDao(this.dbExcuter);
		}
		return extReportDao;
	}

	/**
	 * Expects the target id under the key refToId in params. The result always carries the
	 * reference under the key ref, put in before addRefContent runs so the subclass can see it.
	 */
	@Override
	public Map<String, Object> createReference(Map<String, String> params) throws AbstractQingException{
		Map<String, Object> result = new HashMap<String, Object>();
		String refToId = params.get("refToId");
		ReferenceMap ref = createRefMap(refToId);
		result.put("ref", ref);
		addRefContent(params, result);
		
		try {
			// The path lookup uses the current context user. A SQLException from either lookup is
			// only logged, so the caller still gets the result. In that case ref lacks both
			// widgetSourcePath and isPreset, or only isPreset if the second call failed. isPreset
			// is stored as the text true or false.
			String widgetSourcePath = loadRefFullPath(ref, this.context.getUserId());
			ref.put("widgetSourcePath", widgetSourcePath);
			ref.put("isPreset", String.valueOf(isRefPreset(refToId)));
		} catch (SQLException e) {
			LogUtil.error("load widget source path error", e);
		}
		return result;
	}

	
	/**
	 * Builds the reference map for the given target id; it is the first step of createReference.
	 */
	public abstract ReferenceMap createRefMap(String refToId) throws AbstractQingException;
	
	/**
	 * Called with the raw request params after the ref entry exists; anything it adds sits next to
	 * ref in the returned map.
	 */
	public abstract void addRefContent(Map<String, String> params, Map<String, Object> result) throws AbstractQingException;
	
}
