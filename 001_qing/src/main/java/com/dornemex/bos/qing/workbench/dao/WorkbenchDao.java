/*
 * Reads and writes workbench rows in T_QING_WB through the injected IDBExcuter. Listing, lookup
 * and batch lookup build WorkbenchVO or WorkbenchPO objects from result rows. A row is marked as
 * preset when its FUSERID equals IntegratedHelper's preset user id. Saving first checks for a
 * duplicate name for the same user and then inserts with a generated UUID. Rename and delete only
 * touch rows matching both id and user, while the image-path updates match the id alone.
 */
package com.dornemex.bos.qing.workbench.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.workbench.exception.WorkbenchNameDuplicateException;
import com.dornemex.bos.qing.workbench.model.WorkbenchPO;
import com.dornemex.bos.qing.workbench.model.WorkbenchVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class WorkbenchDao {
	
	/**
	 * Table name joined into every statement of this class.
	 */
	private static final String T_QING_Workbench = "T_QING_WB";
	/**
	 * Shared executor that runs all statements and supplies generated ids.
	 */
	private IDBExcuter dbExcuter;
		
	public WorkbenchDao(final IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	/**
	 * 工作台浏览UI获取工作台配置列表
	 * 
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<WorkbenchVO> listWorkbenchesByUserId(final String userId) throws AbstractQingIntegratedException,
			SQLException {
		// Newest first by creation date.
		String sql = "SELECT FID, FNAME, FUSERID, FIMAGEPATH FROM "+T_QING_Workbench+"  WHERE FUSERID=? ORDER BY FCREATEDATE DESC";

		Object[] params = { userId };

		return dbExcuter.query(sql, params, new ResultHandler<List<WorkbenchVO>>() {
			@Override
			public List<WorkbenchVO> handle(ResultSet rs) throws SQLException {
				List<WorkbenchVO> list = new ArrayList<WorkbenchVO>(10);
				while (rs.next()) {
					WorkbenchVO vo = new WorkbenchVO();
					vo.setWorkbenchId(rs.getString("FID"));
					vo.setWorkbenchName(rs.getString("FNAME"));
					vo.setImagePath(rs.getString("FIMAGEPATH"));
					// A null FUSERID gives false here, since equals is called on the preset id.
					vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUSERID")));
					list.add(vo);
				}
				return list;
			}
		});
	}
	
	/**
	 * 保存工作台配置 
	 * @param po
	 * @return 工作配置ID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws WorkbenchNameDuplicateException 
	 */
	public String saveWorkbench(WorkbenchPO po) throws AbstractQingIntegratedException, SQLException, WorkbenchNameDuplicateException {
		// The id and both timestamps are set on the passed object before the name check, so po is
		// changed even when the duplicate exception is thrown. The returned id is the one
		// generated here.
		po.setWorkbenchId(dbExcuter.genUUID());
		po.setCreateTime(new Date());
		po.setUpdateTime(new Date());
		
		// Names only need to be unique per user, because the check counts rows with this user id
		// and name.
		if(checkWorkbenchNameExist(po.getUserId(), po.getWorkbenchName())) {
			throw new WorkbenchNameDuplicateException();
		}
		
		String sql = "INSERT INTO " + T_QING_Workbench
				+ " (FID, FNAME, FUSERID, FCREATEDATE, FMODIFYDATE) VALUES(?,?,?,?,?)";
		Object[] params = new Object[5];
		params[0] = po.getWorkbenchId();
		params[1] = po.getWorkbenchName();
		params[2] = po.getUserId();
		params[3] = po.getCreateTime();
		params[4] = po.getUpdateTime();
		dbExcuter.execute(sql, params);
		return po.getWorkbenchId();
	}	

	/**
	 * 更新工作台配置
	 * @param po
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateWorkbench(WorkbenchPO po) throws AbstractQingIntegratedException, SQLException {
		po.setUpdateTime(new Date());
		// Matching FUSERID as well as FID leaves a row of another user alone, and a mismatch
		// updates zero rows without any error. The image path and creation date are not changed.
		String sql = "UPDATE " + T_QING_Workbench + " SET FNAME=?, FMODIFYDATE=? WHERE FID=? AND FUSERID=?";
		Object[] params = new Object[4];
		params[0] = po.getWorkbenchName();
		params[1] = po.getUpdateTime();
		params[2] = po.getWorkbenchId();
		params[3] = po.getUserId();
		dbExcuter.execute(sql, params);
	}
	
	/**
	 * 根据工作配置ID获取工作台配置内容 
	 * @param workbenchId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public WorkbenchPO getWorkbenchByID(String workbenchId) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT FID, FNAME, FUSERID, FIMAGEPATH, FCREATEDATE, FMODIFYDATE FROM " + T_QING_Workbench
				+ " WHERE FID=?";

		return dbExcuter.query(sql, new Object[] { workbenchId }, new ResultHandler<WorkbenchPO>() {
			@Override
			public WorkbenchPO handle(ResultSet rs) throws SQLException {
				// Returns the first row as soon as it is read, or null when the id matches
				// nothing.
				while (rs.next()) {
					WorkbenchPO po = new WorkbenchPO();
					po.setWorkbenchId(rs.getString("FID"));
					po.setWorkbenchName(rs.getString("FNAME"));
					po.setUserId(rs.getString("FUSERID"));
					po.setImagePath(rs.getString("FIMAGEPATH"));
					po.setCreateTime(rs.getTimestamp("FCREATEDATE"));
					po.setUpdateTime(rs.getTimestamp("FMODIFYDATE"));
			        po.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUSERID")));
					return po;
				}
				return null;
			}
		});
	}

	/**
	 * 获取以workbenchIds为id的workbenchList等信息
	 * @param workbenchIds 查询条件为workbenchId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<WorkbenchVO> listWorkbenchesByIDs(final Set<String> workbenchIds) throws AbstractQingIntegratedException,
			SQLException {
		// An empty set returns an empty list without querying, which also avoids an empty IN
		// clause.
		if(CollectionUtils.isEmpty(workbenchIds))
			return Collections.emptyList();
		StringBuilder sqlInQuestionBuilder = new StringBuilder();
		sqlInQuestionBuilder.append('?');
		// Builds one placeholder per id, e.g. three ids give "?,?,?". The loop starts at 1 because
		// the first ? is already appended.
		for (int i=1; i<workbenchIds.size(); i++) {
			sqlInQuestionBuilder.append(",?");
		}
		String sqlInQuestion = sqlInQuestionBuilder.toString();
		
		String sql = "SELECT FID, FNAME, FUSERID, FIMAGEPATH FROM "+T_QING_Workbench+"  WHERE FID IN ("+sqlInQuestion+")";

		// The set's iteration order fills the placeholders, which does not matter for IN. Result
		// order is left to the database.
		return dbExcuter.query(sql, workbenchIds.toArray(), new ResultHandler<List<WorkbenchVO>>() {
			@Override
			public List<WorkbenchVO> handle(ResultSet rs) throws SQLException {
				List<WorkbenchVO> list = new ArrayList<WorkbenchVO>(10);
				while (rs.next()) {
					WorkbenchVO vo = new WorkbenchVO();
					vo.setWorkbenchId(rs.getString("FID"));
					vo.setWorkbenchName(rs.getString("FNAME"));
					vo.setImagePath(rs.getString("FIMAGEPATH"));
					vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUSERID")));
					list.add(vo);
				}
				return list;
			}
		});
	}
	
	/**
	 * 检查指定userId用户能否为该工作台命名增加
	 * @param userId
	 * @param workbenchName
	 * @return true表示名字已存在, false表示名字不存在可以增加
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public boolean checkWorkbenchNameExist(final String userId, final String workbenchName) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT count(1) AS COUNT FROM "+T_QING_Workbench+" WHERE FUSERID = ? AND FNAME = ?";
		
		return dbExcuter.query(sql, new Object[] { userId, workbenchName }, new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					// The count is read as a string and parsed to an int, and a count above zero
					// means the name is taken.
					int count = Integer.parseInt(rs.getString("COUNT"));
					return count > 0;
				}
				// Only reached if the query returns no row.
				return false;
			}
		});
	}
	
	/**
	 * 根据userId获取userId所拥有的工作台数
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Integer getWorkbenchCountByUserId(final String userId) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT count(1) AS COUNT FROM "+T_QING_Workbench+" WHERE FUSERID = ?";
		return dbExcuter.query(sql, new Object[] { userId } , new ResultHandler<Integer>() {
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					// The count of all workbenches owned by the user, or 0 when the query returns
					// no row.
					int count = Integer.parseInt(rs.getString("COUNT"));
					return count;
				}
				return 0;
			}
		});
	}
	
	/**
	 * 根据工作台ID删除工作台 
	 * @param userId
	 * @param workbenchID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteWorkbench(String userId, String workbenchID) throws AbstractQingIntegratedException, SQLException {
		// Deletes only when the id belongs to this user. Default and pinned rows referring to the
		// workbench are not removed here.
		String sql = "DELETE FROM " + T_QING_Workbench + " WHERE FID=? AND FUSERID=?";
		dbExcuter.execute(sql, new Object[] { workbenchID, userId });
	}
	
	/**
	 * 更新ImagePath至指定工作台表项
	 * @param workbenchID
	 * @param imagePath
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void updateWorkbenchImagePath(String workbenchID, String imagePath) throws AbstractQingIntegratedException, SQLException{
		// Matches the id alone, so the user is not checked.
		String sql = "UPDATE " + T_QING_Workbench + " SET FIMAGEPATH=? WHERE FID=?";
		Object[] params = new Object[2];
		params[0] = imagePath;
		params[1] = workbenchID;
		dbExcuter.execute(sql, params);
	}
	
	/**
	 * 删除指定表项ImagePath
	 * @param workbenchID
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void deleteWorkbenchImagePath(String workbenchID) throws AbstractQingIntegratedException, SQLException{
		// Sets the column to SQL NULL rather than deleting the row.
		String sql = "UPDATE " + T_QING_Workbench + " SET FIMAGEPATH=NULL WHERE FID=?";
		dbExcuter.execute(sql, new Object[] { workbenchID });
	}
}
