/*
 * Declares the theme data-access operations that ThemeDomain reaches through ThemeDaoImpl. It
 * covers listing themes by one or several folders, loading a theme by id or name, saving, moving,
 * deleting, ordering and checking names. It also looks up the publish, push-schedule and resource
 * records tied to a user or theme. Every method can throw SQLException and
 * AbstractQingIntegratedException, and ThemeDomain passes both upward without catching them. Paged
 * listing takes two calls: listUserThemeCount first, then listUserThemePage with an offset derived
 * from that count.
 */
package com.dornemex.bos.qing.manage.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.manage.exception.ThemeNameDuplicateException;
import com.dornemex.bos.qing.manage.model.DashboardVO;
import com.dornemex.bos.qing.manage.model.ThemeDetailVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IThemeDao {

	public boolean checkDirExist(String parentId) throws AbstractQingIntegratedException, SQLException;

	public List<ThemeVO> listThemes(String userId, String folderId) throws AbstractQingIntegratedException, SQLException;

	public List<ThemeVO> listThemesUnionPreset(String userId, String folderId) throws AbstractQingIntegratedException, SQLException;

    /**
     * ThemeDomain reads element 0 as the creation date and element 1 as the modification date, and
     * treats a null array as a missing theme. An implementation therefore returns either null or
     * an array with at least two elements.
     */
    String[] getSubDateIncludePreset(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

    /**
     * ThemeDomain copies only subjectRefInDsb from the returned object and dereferences the result
     * directly, so it relies on a non-null return.
     */
    ThemeDetailVO getSubjectRefInDsb(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

    List<PublishVO> getPublishInfos(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

    /**
     * Takes several folder ids in one call. ThemeDomain chooses between this and
     * listAllThemesUnionPreset by whether the current user holds the Qing admin role.
     */
    public List<ThemeVO> listAllThemes(String userId, List<String> folderId) throws AbstractQingIntegratedException, SQLException;

	public List<ThemeVO> listAllThemesUnionPreset(String userId, List<String> folderId) throws AbstractQingIntegratedException, SQLException;

	public List<ThemeVO> listThemesUnionPreset(String userId, String folderId, String themeType) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Returns a String and declares ThemeNameDuplicateException apart from the database errors, so
	 * callers can tell a name clash from a failed query.
	 */
	public String saveOrUpdateTheme(ThemePO theme) throws ThemeNameDuplicateException, AbstractQingIntegratedException, SQLException;

	void updateModifyDate(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * ThemeDomain.checkAndReturnOwnTheme treats a null return as a theme that does not exist or
	 * was deleted. It then compares getUserID with the context user to decide ownership.
	 */
	public ThemePO getThemeByID(String id) throws AbstractQingIntegratedException, SQLException;

	public List<ThemePO> getThemeList(Set<String> themeSet) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * ThemeDomain.getThemeDetailByID turns a null result into ThemeNotFoundException and reads
	 * only the create and modify dates from it.
	 */
	public ThemeVO loadThemeIncludePreset(String userId, String id) throws AbstractQingIntegratedException, SQLException;

	public ThemeVO loadThemeByName(String userId, String folderId, String name, String type) throws AbstractQingIntegratedException, SQLException;

	public ThemeVO loadThemeByNameAndGroupNameAndType(String userId, String folderName, String themeName, String themeType) throws AbstractQingIntegratedException, SQLException;

	public void deleteTheme(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Declares ThemeNameDuplicateException as well as the database errors, so a move can be
	 * refused on a name clash just as saveOrUpdateTheme can be.
	 */
	public void moveTheme(String userId, String themeId, String folderId) throws AbstractQingIntegratedException, SQLException, ThemeNameDuplicateException;

	public boolean checkThemeNameExist(String userId, String folderId, String name, String themeType, String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 将主题排序插入到指定位置
	 */
	public void updateThemeForOrder(ThemePO themePO) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 查询如果主题数为 0 则表示无此主题权限
	 */
	public int queryCount(String userId, String themeId) throws AbstractQingIntegratedException, SQLException;

    List<ThemeVO> listThemesLikeName(String userId, String folderId, String themeName, String themeType) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 修改主题的加密状态
	 */
	void updateThemeEncryptedStatus(String themeId, int encryptedStatus) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 根据userId查询资源文件列表
	 */
	List<FileResourceVO> findResourceFileListByUserId(String userId) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 根据userId返回所有主题的定时任务配置列表
	 */
	List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date startDate, Date endDate) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 根据Id返回定时任务配置
	 */
	ScheduleExecuteVO findById(String idSt) throws AbstractQingIntegratedException, SQLException;

	ThemeVO getSourceThemeByPublishID(String publishId) throws AbstractQingIntegratedException, SQLException;

	ThemeVO getSourceThemeByLappConfigID(String lappConfigId) throws AbstractQingIntegratedException, SQLException;

	ThemeVO getSourceThemeByEmailConfigID(String emailConfigId) throws AbstractQingIntegratedException, SQLException;

    List<DashboardVO> getVerifyInfo (String userId, String dataSourceBoxId, String conditionBoxId, String subjectBoxId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * ThemeDomain passes the page size and offset computed by PaginationUtil. The three query
	 * filters come from the themeID, themeName and themeType request parameters and are null when
	 * a key is absent.
	 */
	List<ThemePO> listUserThemePage(String userID, Integer pageSize, Integer offset, String queryID, String queryName, String queryType) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Takes the same filters as listUserThemePage. ThemeDomain calls this first and runs the page
	 * query only when the count is positive.
	 */
	Integer listUserThemeCount(String userID, String queryID, String queryName, String queryType) throws AbstractQingIntegratedException, SQLException;

	/**
	 * ThemeDomain never calls this with a null or empty id list, because it returns an empty list
	 * itself in that case.
	 */
	List<ThemePO> listUserThemeById(String userId, List<String> themeIds) throws AbstractQingIntegratedException, SQLException;
}
