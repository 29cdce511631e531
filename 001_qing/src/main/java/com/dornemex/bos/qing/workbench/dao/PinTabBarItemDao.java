/*
 * Stores a user's pinned tab-bar items in T_QING_WB_PINTAB through the injected IDBExcuter. Items
 * are written in one batch insert and read back per user. They are removed either all at once for
 * a user or one at a time by user and referenced id. The source enum is stored by its constant
 * name and restored with valueOf.
 */
package com.dornemex.bos.qing.workbench.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.workbench.model.PinTabBarItemPO;
import com.dornemex.bos.qing.workbench.model.SourceEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PinTabBarItemDao {

	private static final String T_QING_WB_PINTAB = "T_QING_WB_PINTAB";
	private IDBExcuter dbExcuter;

	public PinTabBarItemDao(final IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * 保存TabBar列表
	 * 
	 * @param itemPOS
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void savePinTableBarItems(final List<PinTabBarItemPO> itemPOS) throws AbstractQingIntegratedException,
			SQLException {
		// Each item becomes one seven-value row in column order. getSourceEnum must not return
		// null, because name() is called on it.
		String sql = "INSERT INTO T_QING_WB_PINTAB "
				+ "(FID,FREFID,FSOURCE,FTYPE,FORDER,FUSERID,FCREATETIME) VALUES(?,?,?,?,?,?,?)";
		List<Object[]> listParam = new ArrayList<Object[]>(9);
		for (PinTabBarItemPO itemPO : itemPOS) {
			Object[] params = new Object[7];
			params[0] = itemPO.getId();
			params[1] = itemPO.getRefId();
			params[2] = itemPO.getSourceEnum().name();
			params[3] = itemPO.getPathType();
			params[4] = itemPO.getItemOrder();
			params[5] = itemPO.getUserId();
			params[6] = itemPO.getCreateTime();
			listParam.add(params);
		}
		// All rows go through a single batch call rather than one statement per item.
		dbExcuter.executeBatch(sql, listParam);
	}

	/**
	 * 删除TabBar列表
	 * 
	 * @param userId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deletePinTableBarItems(final String userId) throws AbstractQingIntegratedException, SQLException {
		// Removes every pinned item of the user, so inserting a list afterwards leaves exactly
		// that list.
		String sql = "DELETE FROM T_QING_WB_PINTAB WHERE FUSERID=?";
		dbExcuter.execute(sql, new Object[] { userId });
	}

	/**
	 * 获取TabBar列表
	 * 
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<PinTabBarItemPO> loadPinTableBarItems(final String userId) throws AbstractQingIntegratedException,
			SQLException {
		// No ORDER BY is used, so rows arrive in database order. The stored FORDER value is
		// returned in itemOrder for any sorting.
		String sql = "SELECT FID,FREFID,FSOURCE,FTYPE,FORDER,FUSERID,FCREATETIME FROM T_QING_WB_PINTAB "
				+ "WHERE FUSERID=?";
		return dbExcuter.query(sql, new Object[] { userId }, new ResultHandler<List<PinTabBarItemPO>>() {
			@Override
			public List<PinTabBarItemPO> handle(ResultSet rs) throws SQLException {
				List<PinTabBarItemPO> list = new ArrayList<PinTabBarItemPO>(10);
				while (rs.next()) {
					PinTabBarItemPO itemPO = new PinTabBarItemPO();
					itemPO.setId(rs.getString("FID"));
					itemPO.setRefId(rs.getString("FREFID"));
					String source = rs.getString("FSOURCE");
					// A null or blank source leaves the enum unset. Any other value must match a
					// SourceEnum constant name exactly, untrimmed, or valueOf throws
					// IllegalArgumentException.
					if (source != null && !"".equals(source.trim())) {
						itemPO.setSourceEnum(SourceEnum.valueOf(source));
					}
					// getInt returns 0 for SQL NULL, so a missing type or order reads as 0.
					itemPO.setPathType(rs.getInt("FTYPE"));
					itemPO.setItemOrder(rs.getInt("FORDER"));
					itemPO.setUserId(rs.getString("FUSERID"));
					// Read as a java.sql.Timestamp.
					itemPO.setCreateTime(rs.getTimestamp("FCREATETIME"));
					list.add(itemPO);
				}
				return list;
			}
		});
	}

	/**
	 * 删除单个TabBar
	 * 
	 * @param userId
	 * @param workbenchId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deletePinTableBarItem(String userId, String workbenchId) throws AbstractQingIntegratedException,
			SQLException {
		// The workbenchId argument is matched against FREFID, limited to the given user.
		String sql = "DELETE FROM T_QING_WB_PINTAB WHERE FUSERID=? AND FREFID = ?";
		dbExcuter.execute(sql, new Object[] { userId, workbenchId });
	}

}
