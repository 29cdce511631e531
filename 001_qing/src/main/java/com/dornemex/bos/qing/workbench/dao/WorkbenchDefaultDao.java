/*
 * Keeps each user's default workbench choice in T_QING_WB_DEFAULT through the injected IDBExcuter.
 * Reading and updating are keyed by user id. Inserting creates a row with a generated UUID, and
 * deleting needs both the user and the workbench id to match.
 */
package com.dornemex.bos.qing.workbench.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.workbench.model.WorkbenchDefaultPO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkbenchDefaultDao {

	private static final String T_QING_WB_DEFAULT = "T_QING_WB_DEFAULT";
	private IDBExcuter dbExcuter;

	public WorkbenchDefaultDao(final IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * 获取默认的工作台
	 * 
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public WorkbenchDefaultPO getDefaultWorkbench(final String userId) throws AbstractQingIntegratedException,
			SQLException {
		String sql = "SELECT FID, FUSERID, FWORKBENCHID FROM " + T_QING_WB_DEFAULT + " WHERE FUSERID=?";
		return dbExcuter.query(sql, new Object[] { userId }, new ResultHandler<WorkbenchDefaultPO>() {
			@Override
			public WorkbenchDefaultPO handle(ResultSet rs) throws SQLException {
				// Only the first row is used. Without ORDER BY, the database decides which row
				// that is when a user has several, and no row gives null.
				while (rs.next()) {
					WorkbenchDefaultPO po = new WorkbenchDefaultPO();
					po.setId(rs.getString("FID"));
					po.setWorkbenchId(rs.getString("FWORKBENCHID"));
					po.setUserID(rs.getString("FUSERID"));
					return po;
				}
				return null;
			}
		});
	}

	/**
	 * 保存默认的workbench
	 * 
	 * @param po
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String saveDefaultWorkbench(WorkbenchDefaultPO po) throws AbstractQingIntegratedException, SQLException {
		// Inserts without checking for an existing row for the user. The returned id is the
		// generated one, which is also set on po.
		po.setId(dbExcuter.genUUID());

		String sql = "INSERT INTO " + T_QING_WB_DEFAULT + " (FID, FUSERID, FWORKBENCHID) VALUES(?,?,?)";
		Object[] params = new Object[3];
		params[0] = po.getId();
		params[1] = po.getUserID();
		params[2] = po.getWorkbenchId();
		dbExcuter.execute(sql, params);
		return po.getId();
	}

	/**
	 * 更新默认的workbench
	 * 
	 * @param po
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateDefaultWorkbench(WorkbenchDefaultPO po) throws AbstractQingIntegratedException, SQLException {
		// Changes every row of the user, whatever workbench it held before. With no row, nothing
		// is updated and nothing is inserted.
		String sql = "UPDATE " + T_QING_WB_DEFAULT + " SET FWORKBENCHID=? WHERE FUSERID=?";
		Object[] params = new Object[2];
		params[0] = po.getWorkbenchId();
		params[1] = po.getUserID();
		dbExcuter.execute(sql, params);
	}

	/**
	 * 根据工作台ID和用户ID删除默认的工作台
	 * @param userId
	 * @param workbenchID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteDefaultWorkbench(String userId, String workbenchID) throws AbstractQingIntegratedException,
			SQLException {
		// Deleting a workbench that is not the user's current default removes nothing.
		String sql = "DELETE FROM " + T_QING_WB_DEFAULT + " WHERE FWORKBENCHID=? and FUSERID=?";
		dbExcuter.execute(sql, new Object[] { workbenchID, userId });
	}
}
