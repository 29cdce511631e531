/*
 * Serves theme-management requests for the user held in a QingContext, mostly by delegating to the
 * theme data-access layer and adding existence, ownership, permission and admin-role checks. Each
 * data-access object is built from the shared IDBExcuter on first use and reused for the rest of
 * the instance's life. The detail lookup assembles dates, a data strategy taken from the subject
 * model, publish records resolved per target type, and Lapp and email push records. Paged listing
 * counts first, normalizes the page request, and fetches rows only when the count is positive.
 */
package com.dornemex.bos.qing.manage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.manage.exception.ThemeNotFoundException;
import com.dornemex.bos.qing.manage.model.PushDetailVO;
import com.dornemex.bos.qing.manage.model.ThemeDetailVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.PublishTargetDomainFactory;
import com.dornemex.bos.qing.publish.target.email.dao.EmailConfigDao;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.subject.exception.SubjectNotFoundException;
import com.dornemex.bos.qing.subject.exception.SubjectNotOwnException;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeDomain {

	private IDBExcuter dbExcuter;
	private QingContext qingContext;
	/**
	 * Each DAO field starts null and is filled by its getter below. All access within this class
	 * goes through those getters.
	 */
	private IThemeDao iThemeDao;
	private SubjectDaoImpl subjectDaoImpl;
	private EmailConfigDao emailConfigDao;
	private LappDao lappDao;

	/**
	 * Only stores the context and executor; no DAO is created until a getter first needs it.
	 */
	public ThemeDomain(QingContext qingContext, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
		this.qingContext = qingContext;
	}

	/**
	 * On the first call this builds ThemeDaoImpl on dbExcuter; later calls return that same
	 * object.
	 */
	private IThemeDao getThemeDao() {
		if (iThemeDao == null) {
			iThemeDao = new ThemeDaoImpl(dbExcuter);
		}
		return iThemeDao;
	}

	private SubjectDaoImpl getSubjectDaoImpl() {
		if (subjectDaoImpl == null) {
			subjectDaoImpl = new SubjectDaoImpl(dbExcuter);
		}
		return subjectDaoImpl;
	}

	private EmailConfigDao getEmailConfigDao(){
		if(emailConfigDao == null){
			emailConfigDao = new EmailConfigDao(qingContext, dbExcuter);
		}
		return emailConfigDao;
	}

	private LappDao getLappDao() {
		if(lappDao == null){
			lappDao = new LappDao(dbExcuter);
		}
		return lappDao;
	}

	/**
	 * Loads the subject model for the context user, not for a caller-supplied userId.
	 * getThemeDetailByID uses it only to pick the data strategy.
	 */
	private Box getBox(String themeId) throws AbstractQingIntegratedException, SQLException, ModelParseException, EncryptedLicenseCheckException{
		return getSubjectDaoImpl().loadSubjectModelIncludePreset(qingContext.getUserId(), themeId);
	}

	public ThemeVO loadThemeIncludePreset(String userId, String id) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().loadThemeIncludePreset(userId, id);
	}

	public ThemePO getThemeByID(String themeId) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().getThemeByID(themeId);
	}

	public ThemeVO loadThemeByNameAndGroupNameAndType(String userId, String folderName, String themeName, String themeType) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().loadThemeByNameAndGroupNameAndType(userId, folderName, themeName, themeType);
	}

	/**
	 * 检查是否存在对应主题，是则查询出来并返回
	 * @return 如果当前用户不是主题所属人，抛出SubjectNotOwnException
	 */
	public ThemePO checkAndReturnOwnTheme(String themeId) throws SubjectNotFoundException, SubjectNotOwnException, AbstractQingIntegratedException, SQLException {
		String userId = qingContext.getUserId();
		ThemePO themePO = getThemeDao().getThemeByID(themeId);
		if (themePO == null) {
			throw new SubjectNotFoundException(Messages.getMLS(qingContext.getIi18nContext(),"SubjectNotFound","对应主题不存在或已被删除。",
					Messages.ProjectName.QING_THEME));
		}
		// Existence is checked before ownership, so a missing theme always yields
		// SubjectNotFoundException rather than SubjectNotOwnException.
		if (!userId.equals(themePO.getUserID())) {
			throw new SubjectNotOwnException();
		}
		return themePO;
	}

	public List<ThemeVO> listThemesUnionPreset(String userId, String folderId) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().listThemesUnionPreset(userId, folderId);
	}

	public List<ThemeVO> listThemesUnionPreset(String userId, String folderId, String themeType) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().listThemesUnionPreset(userId, folderId, themeType);
	}

	/**
	 * 创建时间、修改时间、数据策略、主题中本地源、发布信息、推送信息
	 */
	public ThemeDetailVO getThemeDetailByID(String themeID, String cardType) throws AbstractQingIntegratedException, SQLException, ModelParseException, EncryptedLicenseCheckException, PublishException, ThemeNotFoundException {
		ThemeDetailVO vo = new ThemeDetailVO();
		List<PublishVO> publishVOList;
		// cardType "0" takes the full path: dates from getSubDateIncludePreset, the data strategy,
		// subject references in dashboards, and publish records. Any other value loads the theme
		// row for dates and publish records only. cardType must not be null, because equals is
		// called on it.
		if (cardType.equals("0")) {
			// 设置时间和数据策略
			String[] themeInfo = getThemeDao().getSubDateIncludePreset(qingContext.getUserId(), themeID);
			if (themeInfo == null) {
				throw new ThemeNotFoundException();
			}
			vo.setCreateDate(themeInfo[0]);
			vo.setThemeModifyDate(themeInfo[1]);
			Box box = getBox(themeID);
			// The strategy is "timing" only when a model exists and its schedule has a period. A
			// null box or a null period gives "realTime".
			if(box != null && box.getSchedule().getPeriod()!=null){
				vo.setDataStrategy("timing");
			}else {
				vo.setDataStrategy("realTime");
			}
			ThemeDetailVO themeDetailVO = getThemeDao().getSubjectRefInDsb(qingContext.getUserId(), themeID);
			vo.setSubjectRefInDsb(themeDetailVO.getSubjectRefInDsb());
			// 设置主题发布
			publishVOList = getThemeDao().getPublishInfos(qingContext.getUserId(), themeID);
		} else {
			ThemeVO theme = getThemeDao().loadThemeIncludePreset(qingContext.getUserId(), themeID);
			if (theme == null) {
				throw new ThemeNotFoundException();
			}
			vo.setCreateDate(theme.getCreateDate());
			vo.setThemeModifyDate(theme.getModifyDate());
			publishVOList = getThemeDao().getPublishInfos(qingContext.getUserId(), themeID);
		}
		// Groups publish records by target type so that each type's publish domain is built once.
		// For example, records a, b, c of types 1, 2, 1 give {1:[a,c], 2:[b]} and two factory
		// calls.
		HashMap<Integer, List<PublishVO>> publishVOMap = new HashMap<>();
		for (PublishVO publishVO : publishVOList) {
			int type = publishVO.getPublishTargetType();
			if (!publishVOMap.containsKey(type)) {
				publishVOMap.put(type, new ArrayList<PublishVO>());
			}
			publishVOMap.get(type).add(publishVO);
		}
		// Output follows HashMap iteration over the type keys, so the DAO's original record order
		// is not kept across types. Within a type, the order is whatever that type's domain
		// returns.
		List<PublishVO> publishVOs = new ArrayList<PublishVO>(10);
		for (Map.Entry<Integer, List<PublishVO>> publishVOEntry : publishVOMap.entrySet()) {
			List<PublishVO> PublishVOList = getPublishInfo(publishVOEntry.getKey(), publishVOEntry.getValue());
			publishVOs.addAll(PublishVOList);
		}
		vo.setPublishVO(publishVOs);
		// 设置推送信息
		List<PushDetailVO> pushDetailVOs = getLappDao().getLappPushByThemeID(qingContext.getUserId(), themeID);
		List<PushDetailVO> pushDetailVO = getEmailConfigDao().getEmailPushByThemeID(qingContext.getUserId(), themeID);
		pushDetailVOs.addAll(pushDetailVO);
		vo.setPushDetail(pushDetailVOs);
		return vo;
	}

	private List<PublishVO> getPublishInfo(int targetType, List<PublishVO> PublishVOList) throws AbstractQingIntegratedException, SQLException, PublishException {

		// Creates a new publish domain on every call. getThemeDetailByID calls this once per
		// distinct target type.
		AbstractPublishTargetDomain publishTargetDomain = PublishTargetDomainFactory.createPublishTargetDomain(qingContext, null, dbExcuter, null, targetType);
		List<PublishVO> publishVOs = publishTargetDomain.getPubInformationById(PublishVOList);
		return publishVOs;
	}

	public List<ThemeVO> listUserVisibleThemes(String userId, String folderId) throws AbstractQingIntegratedException, SQLException {
		// Admins get the preset-inclusive listing and other users get listThemes for the same
		// folder. The role comes from IntegratedHelper, not from the userId argument, so the two
		// may describe different users.
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			return getThemeDao().listThemesUnionPreset(userId, folderId);
		}
		return getThemeDao().listThemes(userId, folderId);
	}

	public List<ThemeVO> listUserVisibleAllThemes(String userId, List<String> arrFolderId) throws AbstractQingIntegratedException, SQLException {
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
		    //当前用户为管理员，允许查看预设主题
			return getThemeDao().listAllThemesUnionPreset(userId, arrFolderId);
		}
		return getThemeDao().listAllThemes(userId, arrFolderId);
	}
	
	public List<ThemeVO> listThemes(String userId, String folderId) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().listThemes(userId, folderId);
	}

	/**
	 * A count of zero means the theme is missing or not visible to the context user. Any positive
	 * count passes with no further check.
	 */
	public void checkThemePermission(String themeId) throws AbstractQingIntegratedException, SQLException, ThemeNotFoundException {
		String userId = qingContext.getUserId();
		int queryCount = getThemeDao().queryCount(userId, themeId);
		if(queryCount == 0){
			//说明该主题已被删除或者不属于该用户
			throw new ThemeNotFoundException();
		}
	}

	public Map<String, Object> listUserThemePage(String userId, int page, int pageSize, Map<String, String> params) throws AbstractQingIntegratedException, SQLException {
		// Keys missing from params give null filters, which go straight to both DAO queries.
		String queryID = params.get("themeID");
		String queryName = params.get("themeName");
		String queryType = params.get("themeType");
		// 先根据条件查出总条数
		Integer total = getThemeDao().listUserThemeCount(userId, queryID, queryName, queryType);
		// 计算偏移量
		PaginationRequestData pagination = PaginationUtil.getCorrectRequestData(total, page, pageSize > 0 ? pageSize : 10);
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("total", pagination.getTotalRow());
		resultMap.put("page", pagination.getTargetPage());
		resultMap.put("size", pagination.getPageSize());
		List<ThemePO> themePOS = new ArrayList<>();
		// With no matching rows the page query is skipped, and themeList is an empty list rather
		// than null.
		if (total > 0) {
            themePOS = getThemeDao().listUserThemePage(userId, pagination.getPageSize(), pagination.getOffSet(), queryID, queryName, queryType);
        }
		resultMap.put("themeList", themePOS);
		return resultMap;
	}

	public List<ThemePO> listUserThemeByIds(String userId, List<String> themeIds) throws AbstractQingIntegratedException, SQLException {
		// A null or empty id list returns a new empty list without touching the database.
		if(CollectionUtils.isEmpty(themeIds)){
			return new ArrayList<>();
		}
		return getThemeDao().listUserThemeById(userId, themeIds);
	}
}
