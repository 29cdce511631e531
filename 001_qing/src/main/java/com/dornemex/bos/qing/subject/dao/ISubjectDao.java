/*
 * Declares the storage operations for themes (subjects): saving and loading a theme's Box model
 * and raw model stream, tracking a user's recently used sources, and keeping records of prepared
 * data together with their data files and schedule box files. Every method declares
 * AbstractQingIntegratedException and SQLException. SubjectRuntimeDomain chains
 * findAllSubjectDataIds into findAllDataPath(List) and findAllScheduleBoxFile to learn which files
 * to delete once saveSubjectDataBO and deleteSubjectData have replaced a theme's data.
 */
package com.dornemex.bos.qing.subject.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.ModelPersistenceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.vo.RecentUsedSources;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SubjectRuntimeDomain obtains this contract through SubjectDaoImpl, built on its own IDBExcuter.
 */
public interface ISubjectDao 
{
	void deleteSubject(String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Takes both the Box model and an InputStream for the same save, and may also fail with
	 * EncryptedLicenseCheckException or ModelPersistenceException.
	 */
	void saveSubjectModel(String userID, Box box, InputStream inputStream) throws AbstractQingIntegratedException,
			SQLException, EncryptedLicenseCheckException, ModelPersistenceException;

	/**
	 * SubjectRuntimeDomain.loadModelIncludePreset passes its user and theme IDs through unchanged;
	 * a model that cannot be parsed surfaces as ModelParseException.
	 */
	Box loadSubjectModelIncludePreset(String userID, String themeID) throws ModelParseException,
			AbstractQingIntegratedException, SQLException, EncryptedLicenseCheckException;

	/**
	 * Unlike the other recent-used-source methods, this one can also fail with
	 * ModelParseException, and it receives the full Sources to build its result against.
	 */
	RecentUsedSources loadUserRecentUsedSourceList(String userID, Sources fullSources, boolean onlyAllowAnalyse)
			throws AbstractQingIntegratedException, SQLException, ModelParseException;

	boolean getFromToUserRecentUsedSourceFlag(String userID, String parentID, String position, String excludeSourceID)
			throws AbstractQingIntegratedException, SQLException;

	/**
	 * Receives only the sources that changed, plus a group ID, for the given user.
	 */
	void saveUserRecentUsedSource(String userID, List<AbstractSource> changedSourceList, String groupID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * deleteIds is a Set, so one call cannot carry the same ID twice.
	 */
	void deleteUserRecentUsedSources(Set<String> deleteIds, String subjectId, String userId)
			throws AbstractQingIntegratedException, SQLException;

	/**
	 *  保存预处理的数据
	 * @param ownerId 创建人
	 * @param subjectDataBO
	 * @return
	 */
	String saveSubjectDataBO(String ownerId,SubjectDataBO subjectDataBO) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 当前主题下原始数据的Id
	 * @param ownerId
	 * @param themeId
	 * @return
	 */
	List<String> findAllSubjectDataIds(String ownerId, String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 获取数据Id对应的文件名
	 * @param excludeDataId 要排除的数据
	 * @return
	 */
	Map<String, String> findDataPathMap(String excludeDataId) throws AbstractQingIntegratedException, SQLException;
	/**
	 * 查找最新一份预处理数据
	 * 根据当前是否是负责人取最新的数据（来自负责人或用户自己的）
	 * @param userId
	 * @param themeId
	 * @return
	 */
	SubjectDataBO findNewData(String userId,String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 删除过期的数据
	 * @param dataId
	 */
	void deleteSubjectData(String dataId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 删除当前主题所有的预处理数据
	 * @param themeId
	 */
	void deleteSubjectDataByThemeId(String themeId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 当前数据的所有文件Id
	 * 需要把scheduleBox文件也查询出来
	 * @param dataId
	 * @return
	 */
	List<String> findAllDataPath(String dataId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * List form of findAllDataPath; saveSubjectDataBo passes it the IDs returned by
	 * findAllSubjectDataIds to gather every old data file path in one call.
	 */
	List<String> findAllDataPath(List<String> dataIds) throws AbstractQingIntegratedException, SQLException;

	/**
	 *  查出所有的调度
	 * @param themeId
	 * @return
	 */
	String findScheduleBoxFile(String themeId) throws AbstractQingIntegratedException, SQLException;
	/**
	 * 查询所有存在的前置条件
	 * @param preBoxFileId 排除的BoxFileId
	 * @return
	 */
	List<String> findAllScheduleBoxFile(String themeId ,String preBoxFileId) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 加载模型
	 * @param userID
	 * @param themeID
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	InputStream loadSubjectModelStream(String userID, String themeID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Unlike loadSubjectModelStream, this takes no user ID, only the theme ID.
	 */
	InputStream loadSubjectModelStreamByThemeID(String themeId) throws AbstractQingIntegratedException, SQLException;
}
