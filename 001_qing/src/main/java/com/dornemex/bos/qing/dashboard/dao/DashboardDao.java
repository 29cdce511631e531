/*
 * Stores dashboards and their outside references in relational tables through the injected
 * IDBExcuter. A dashboard's content is split into 32768-byte chunks and written to
 * t_qing_dsb_content, keyed by dashboard id and chunk index. Reference rows in T_QING_Dsb_Ref tie
 * a dashboard and a uid either to a target id or to a full path. Reference content is chunked the
 * same way in T_QING_Dsb_Ref_Content. Every read of content goes through readBlock, which joins
 * the FCONTENT chunks back together in ascending FCONTENTINDEX order. The query methods turn rows
 * into ReferenceMap or OutsideReference objects, and several of them attach a new random file key
 * on each call.
 */
package com.dornemex.bos.qing.dashboard.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.util.BoxUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class DashboardDao {
	/**
	 * These three names are passed only to genStringId, which generates the FID for new rows; the
	 * SQL strings spell the same tables with their own casing.
	 */
	public static final String T_QING_DSB_CONTENT = "t_qing_dsb_content";
	public static final String T_QING_DSB_REF = "t_qing_dsb_ref";
	public static final String T_QING_DSB_REF_CONTENT = "t_qing_dsb_ref_content";
	
	/**
	 * This one executor is used by every query and update here, and also by the theme DAO that is
	 * created lazily.
	 */
	private IDBExcuter dbExcuter;
	/**
	 * This type is excluded by loadRefList through its "FRefType != ?" condition.
	 */
	private String refType="Map";
	private IThemeDao themeDao;
	/**
	 * Builds a ThemeDaoImpl over the same executor the first time it is needed. It is reused after
	 * that and is called only when stored content looks encrypted.
	 */
	private IThemeDao getThemeDao() {
		if (themeDao == null) {
			themeDao = new ThemeDaoImpl(dbExcuter);
		}
		return themeDao;
	}
	
	public DashboardDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	/**
	 * 根据数据仪表板Id查询替换地图信息集合
	 * @param dsbId 数据仪表板Id
	 * @return 查询到的替换地图信息MAP的List
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> getRefList(final String dsbId) throws AbstractQingIntegratedException, SQLException {
		// Returns one ReferenceMap for each reference row of the dashboard. An empty list means
		// the dashboard has no references.
		return dbExcuter.query("SELECT FID, FUID,FRefToId,FFullPath,FRefType " +
				" FROM T_QING_Dsb_Ref WHERE FDSBID=?", new Object[] {dsbId}, new ResultHandler<List<ReferenceMap>>() {

					@Override
					public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							// Both keys are new random UUIDs on every call, so the same row gets
							// different fileKey and outerRefKey values each time it is loaded.
							String fileKey = UUID.randomUUID().toString();
							String outerRefKey = UUID.randomUUID().toString();
							refItem.put("id", rs.getString("FID"));
							refItem.put("outerRefKey", outerRefKey);
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							// The stored type is lower-cased before the enum lookup, so "PICTURE"
							// resolves to picture. A value with no matching constant throws
							// IllegalArgumentException, and a null column throws
							// NullPointerException.
							RefTypeEnum refEnum = RefTypeEnum.valueOf(rs.getString("FRefType").toLowerCase());
							if(RefTypeEnum.picture == refEnum){
								// Only picture references get a widgetSourcePath, which is derived
								// from their full path; other types never have that key.
								String widgetSourcePath = DashboardModelUtil.parseFullPath(rs.getString("FFullPath") , refEnum);
								refItem.put("widgetSourcePath", widgetSourcePath);
							}
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
            	});
	}
	
	/**
	 * 根据引用ID和数据仪表板Id查询替换地图信息
	 * @param dsbId  数据仪表板Id
	 * @param uid 引用ID
	 * @return 查询到的替换地图信息MAP
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public ReferenceMap loadRef(final String dsbId, final String uid) throws AbstractQingIntegratedException, SQLException {
		// Reads at most the first matching row. When nothing matches, it still returns a new,
		// empty ReferenceMap rather than null.
		return dbExcuter.query("SELECT FID, FUID,FRefToId,FFullPath,FRefType " +
				" FROM T_QING_Dsb_Ref WHERE FDSBID=? AND FUID = ?", new Object[] {dsbId, uid}, new ResultHandler<ReferenceMap>() {
					@Override
					public ReferenceMap handle(ResultSet rs) throws SQLException {
						ReferenceMap refItem = new ReferenceMap();
						if (rs.next()) {
							refItem.put("id", rs.getString("FID"));
							// The uid comes from the argument rather than the column, because the
							// WHERE clause already requires the two to be equal.
							refItem.setUid(uid);
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							// dsbId is kept in the map so that a later updateRef can pass
							// ref.get("dsbId") as its FDSBID condition.
							refItem.put("dsbId", dsbId);
						}
						return refItem;
					}
        });
	}
	
	/**
	 * 根据引用ID和数据仪表板Id查询保存在表中的引用对象内容，byte数组形式
	 * @param uid 引用ID
	 * @param dsbId 数据仪表板ID
	 * @return byte数组形式的引用对象内容
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public byte[] loadShemaContent(String uid, String dsbId) throws SQLException, AbstractQingIntegratedException {
		// Returns the reference's chunks joined in index order, or null if no chunk rows exist for
		// this uid and dashboard.
		return readBlock("SELECT FCONTENT FROM T_QING_Dsb_Ref_Content WHERE FREFUID=? AND FDSBID=? ORDER BY FCONTENTINDEX ASC", new Object[]{uid, dsbId});
	}
	
	/**
	 * 根据类型从对应的表中查询引用对象内容，byte数组形式
	 * @param uid 引用ID
	 * @param dsbId 仪表板Id、发布Id或来源Id（取决于类型）
	 * @param type 类型：0为发布，1为来源，其他为仪表板
	 * @return byte数组形式的引用对象内容
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public byte[] loadExecutionShemaContent(String uid, String dsbId, int type) throws SQLException, AbstractQingIntegratedException {
		String sqlContent = null;
		// Type 0 reads the publish table by FPUBLISHID, type 1 reads the source table by
		// FSOURCEID, and any other value reads the dashboard table. The bind order (uid, then id)
		// is the same in all three cases.
		switch(type){
			case 0 :
				sqlContent = "SELECT FCONTENT FROM t_qing_pub_dsb_ref_cont WHERE FREFUID=? AND FPUBLISHID=? ORDER BY FCONTENTINDEX ASC";
				break;
			case 1 : 
				sqlContent = "SELECT FCONTENT FROM t_qing_tp_dsb_ref_cont WHERE FREFUID = ? and FSOURCEID = ? ORDER BY FCONTENTINDEX ASC";
				break;
			default :
				sqlContent = "SELECT FCONTENT FROM T_QING_Dsb_Ref_Content WHERE FREFUID=? AND FDSBID=? ORDER BY FCONTENTINDEX ASC";
		}
		return readBlock(sqlContent, new Object[]{uid, dsbId});
		
	}
	
	/**
	 * 保存替换地图的信息
	 * @param refItem 替换地图MAP信息
	 * @param dsbId 数据仪表板ID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void saveRefInfo(ReferenceMap refItem, String dsbId) throws AbstractQingIntegratedException, SQLException  {
		Object[] param = new Object[6];
		// The new FID is generated before the insert and is written back into refItem afterwards.
		String fId = dbExcuter.genStringId(T_QING_DSB_REF);
		param[0] = fId;
		param[1] = refItem.getUid();
		param[2] = dsbId;
		// Exactly one of FRefToID and FFullPath holds a real value, and the other holds a single
		// space. For example, a blank refToId with path "/a/b" stores " " and "/a/b", while
		// refToId "m1" stores "m1" and " ".
		param[3] = StringUtils.isBlank(refItem.getRefToId())?" ":refItem.getRefToId();
		// The single-space placeholder is what loadRefList excludes with FFullPath != ' ' and what
		// loadRefListByFullPathWidthoutUserId matches with FRefToId = ' '.
		param[4] = StringUtils.isBlank(refItem.getRefToId())?refItem.getRefToFullPath():" ";
		param[5] = refItem.getRefType();
		dbExcuter.execute("INSERT INTO T_QING_Dsb_REF (FID,FUID,FDsbID,FRefToID,FFullPath,FRefType) VALUES(?,?,?,?,?,?)", param);
		// Callers can read the generated row id from refItem under "id" once the insert is done.
		refItem.put("id", fId);
	}
	
	/**
	 * 保存替换地图的内容
	 * @param refItem 替换地图信息
	 * @param dsbModelBytes 替换地图内容byte数组形式
	 * @param dsbId 数据仪表板Id
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void saveRefSource(ReferenceMap refItem,byte[] dsbModelBytes,String dsbId) throws AbstractQingIntegratedException, SQLException {
		//保存地图内容，按32768字节分块
		int length = dsbModelBytes.length;
		// An empty array writes nothing. Existing chunks for this uid are not deleted here, so a
		// caller replacing content has to remove the old rows first, for example with
		// deleteDsbRef.
		if (length>0) {
			// This is ceiling division. For 70000 bytes, 70000 / 32768 is 2 with remainder 4464,
			// so count is 3; exactly 65536 bytes gives 2.
			int count = length % 32768 == 0 ? (length / 32768) : (length / 32768 + 1);
			int contentSize = 0;
			int offset = 0;
			List<Object[]> params  = new ArrayList<Object[]>(count);
			for (int i = 0; i < count; i++) {
				Object[] param = new Object[5];
				// Every chunk is full except the last. For 70000 bytes the sizes are 32768, 32768
				// and 4464, taken from offsets 0, 32768 and 65536.
				contentSize = length-i*32768>32768 ? 32768 : length-i*32768;
				String fId = dbExcuter.genStringId(T_QING_DSB_REF_CONTENT);
				param[0] = fId;
				param[1]=refItem.getUid();
				// The loop index becomes FContentIndex. readBlock sorts by this column, so the
				// chunks come back in the order they were written here.
				param[2]=i;
				param[3]=dbExcuter.createSqlParameterBytes(dsbModelBytes, offset, contentSize);
				param[4]=dsbId;
				offset += contentSize;
				params.add(param);
			}
			// All chunks for the reference are sent as a single batch insert.
			dbExcuter.executeBatch("INSERT INTO T_QING_Dsb_REF_CONTENT (FID,FRefUID,FContentIndex,FContent,FDSBID) VALUES(?,?,?,?,?)", params);
		}
	}

	/**
	 * 保存替换地图的内容
	 * @param refItem 替换地图信息
	 * @param modelBook 地图Model
	 * @param dsbId 数据仪表板ID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void saveRefSource(ReferenceMap refItem, ModelBook modelBook,String dsbId) throws AbstractQingIntegratedException, SQLException {
		//保存地图内容
		byte[] dsbModelBytes = XmlUtil.toByteArray(modelBook.toXml());
		// The model is first serialized to XML bytes and then goes through the same chunked insert
		// as raw bytes.
		saveRefSource(refItem, dsbModelBytes, dsbId);
	}
		
	/**
	 * 将仪表板内容保存到数据库中
	 * @param dsbId 要保存的仪表板内容ID
	 * @param dsbModel 保存格式的仪表板Model
	 * @param dsbModelOriginalBytes 原始格式的仪表板
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws EncryptedLicenseCheckException 
	 * @throws PersistentModelParseException 
	 */
	public void saveDsbContent(String dsbId, DashboardModel dsbModel, InputStream dsbModelOriginalBytes) throws AbstractQingIntegratedException, SQLException, EncryptedLicenseCheckException, PersistentModelParseException  {
		// The content currently stored is read before saveDsbContentByte deletes it, so toBytes
		// receives it together with the new model and the original stream. The stream is null when
		// nothing is stored yet.
		InputStream  dbStream = loadDashboardStream(dsbId);
		byte[] dsbModelBytes = DashboardSerializationUtil.toBytes(dsbModel , dsbModelOriginalBytes, dbStream);
		saveDsbContentByte(dsbId, dsbModelBytes);
	}
	
	/**
	 * 保存导入的仪表板内容
	 * @param dsbId
	 * @param dsbOriginalStream
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws IOException 
	 */
	public void saveImportDsbContent(String dsbId, InputStream dsbOriginalStream) throws AbstractQingIntegratedException, SQLException, IOException {
		byte[] dsbModelBytes = null;
		try {
			// The caller's stream is read to the end and then closed in the finally block, even if
			// reading fails.
			dsbModelBytes = IOUtils.toByteArray(dsbOriginalStream);
		} finally {
			dsbOriginalStream.close();
		}
		saveDsbContentByte(dsbId, dsbModelBytes);
	}

	/**
	 * 赋值仪表板byte到库中
	 * @param dsbId
	 * @param dsbModelBytes
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void saveDsbContentByte(String dsbId, byte[] dsbModelBytes)
			throws AbstractQingIntegratedException, SQLException {
		// The old content is deleted before the new bytes are checked. Null or empty bytes
		// therefore leave the dashboard with no content rows, and loadDashboard then returns null.
		deleteDsbContent(dsbId);
		if (dsbModelBytes != null && dsbModelBytes.length > 0) {
			int length = dsbModelBytes.length ;
			//判断仪表板是不是加密的。
			byte[] modelStartByte = new byte[1];
			// The caller guarantees the array is non-empty, so copying its first byte cannot go
			// out of range.
			System.arraycopy(dsbModelBytes, 0, modelStartByte, 0, 1);
			try {
				// A single byte is decoded as UTF-8. Any byte of 0x80 or above decodes to the
				// replacement character rather than "<".
				String magicFlag = new String(modelStartByte, "UTF-8");
				//加密，则MagicFlag不是<。
				if (!"<".equals(magicFlag)) {
					getThemeDao().updateThemeEncryptedStatus(dsbId, 1);
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(e.getMessage(), e);
			}
			//保存，按32768字节分块
			int count = length % 32768 == 0 ? (length / 32768) : (length / 32768 + 1);
			int contentSize = 0;
			int offset = 0;
			List<Object[]> params = new ArrayList<Object[]>(count);
			for (int i = 0; i < count; i++) {
				Object[] param = new Object[4];
				contentSize = length-i*32768>32768 ? 32768 : length-i*32768;
				String fid = dbExcuter.genStringId(T_QING_DSB_CONTENT);
				param[0]=fid;
				param[1]=dsbId;
				param[2]=i;
				param[3]=dbExcuter.createSqlParameterBytes(dsbModelBytes, offset, contentSize);
				offset += contentSize;
				params.add(param);
			}
			// The dashboard id and chunk index are inserted in one batch; readBlock puts them back
			// together by FContentIndex.
			dbExcuter.executeBatch("INSERT INTO T_QING_Dsb_Content (FID,FDsbID,FContentIndex,FContent) VALUES(?,?,?,?)", params);
		}
	}

	/**
	 * 从t_qing_dsb_content表中加载仪表板，并转换成dashboardModel
	 * @param dsbId 仪表板id
	 * @return 仪表板model
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws EncryptedLicenseCheckException 
	 * @throws PersistentModelParseException 
	 */
	public DashboardModel loadDashboard(String dsbId) 
			throws PersistentModelParseException, AbstractQingIntegratedException, SQLException, EncryptedLicenseCheckException {
		InputStream dsbStream = loadDashboardStream(dsbId);
		// No content rows gives null instead of an exception, so callers must check for a missing
		// dashboard.
		if (dsbStream == null) {
			return null;
		}
		
		return DashboardSerializationUtil.toModel(dsbStream);
	}
	
	public InputStream loadDashboardStream(String dsbId)
			throws AbstractQingIntegratedException, SQLException {
		//加载仪表板，存在表t_qing_dsb_content中
		byte[] dsbBytes = readBlock("SELECT FCONTENT FROM T_QING_Dsb_Content WHERE FDSBID=? ORDER BY FCONTENTINDEX ASC", new Object[]{dsbId});
		if (dsbBytes == null) {
			return null;
		}
		//转换为输入流
		return BoxUtil.parseByteToInputStream(dsbBytes);
	}
	
	/**
	 * Runs a query that returns an FCONTENT column and concatenates the column from every row in
	 * result order. It returns null, not an empty array, when there are no rows, and callers
	 * depend on that to tell when nothing is stored.
	 */
	private byte[] readBlock(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(sql, params, new ResultHandler<byte[]>() {
					@Override
					public byte[] handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							do {
								try {
									// The IOException catch only logs. A null FCONTENT value
									// causes a NullPointerException, which this catch does not
									// handle.
									os.write(rs.getBytes("FCONTENT"));
								} catch (IOException e) {
									LogUtil.error(e.getMessage(), e);
								}
							} while (rs.next());
							return os.toByteArray();
						} else {
							return null;
						}
					}
		});
	}
	
	/**
	 * 删除仪表板内容
	 * @param dsbId 仪表板Id
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteDsbContent(String dsbId) throws AbstractQingIntegratedException, SQLException {
		// A null id skips the delete entirely instead of running it with a null bind.
		if(dsbId != null){
			dbExcuter.execute("DELETE FROM T_QING_Dsb_Content WHERE FDsbID=?", new Object[]{dsbId});
		}
	}
	
	/**
	 * 删除仪表板引用信息
	 * @param dsbId 仪表板Id
	 * @param uid 仪表板引用ID
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteDsbRef(String dsbId, String uid) throws AbstractQingIntegratedException, SQLException {
		// The chunk rows are deleted before the reference row they belong to, and both deletes are
		// limited to this dashboard and uid.
		dbExcuter.execute("DELETE FROM T_QING_Dsb_REF_CONTENT WHERE FDSBID=? AND FREFUID=?" , new Object[]{dsbId, uid});
		dbExcuter.execute("DELETE FROM T_QING_Dsb_REF WHERE FDSBID=? AND FUID=?", new Object[]{dsbId, uid});
	}
	
	/**
	 * 删除仪表板内容及其引用信息
	 * @param dsbId 仪表板Id
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteDashboard(String dsbId) throws AbstractQingIntegratedException, SQLException {
		// This removes the content, the reference chunks and the reference rows of one dashboard
		// in three separate statements.
		dbExcuter.execute("DELETE FROM T_QING_Dsb_Content WHERE FDsbID=?", new Object[]{dsbId});
		dbExcuter.execute("DELETE FROM T_QING_Dsb_REF_CONTENT WHERE FDSBID=? ", new Object[]{dsbId});
		dbExcuter.execute("DELETE FROM T_QING_Dsb_REF WHERE FDSBID=?", new Object[]{dsbId});
	}


	/**
	 * 根据Id对地图进行更新操作
	 * @param ref 替换地图信息
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public void updateRef(ReferenceMap ref) throws SQLException, AbstractQingIntegratedException {
		// The dashboard id is read from the "dsbId" map key, which loadRef and the list queries by
		// target or path set but getRefList does not. If the key is missing, the value is null,
		// and FDSBID = NULL matches no rows in SQL.
		Object[] param = new Object[4];
		param[0] = ref.getRefToId();
		// Unlike saveRefInfo, both columns are written exactly as given, with no single-space
		// placeholder for blank values.
		param[1] = ref.getRefToFullPath();
		param[2] = ref.getUid();
		param[3] = ref.get("dsbId");
		dbExcuter.execute("UPDATE T_QING_Dsb_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FUID = ? AND FDSBID = ?", param);
	}
	
	/**
	 * 更新引用的RefToId，并将FullPath置空
	 * @param mapId
	 * @param fId
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException 
	 */
	public void updateOutSideRef(String mapId , String fId) throws SQLException, AbstractQingIntegratedException {
		// Points the reference row with this FID at a target id and sets its path column to SQL
		// NULL.
		Object[] param = new Object[3];
		param[0] = mapId;
		param[1] = null;
		param[2] = fId;
		dbExcuter.execute("UPDATE T_QING_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FID = ?", param);
	}
	
	public List<String> loadRefListByRefToIdAndRefType(String refToId, String refType)
			throws AbstractQingIntegratedException, SQLException{
		// Only FID is read from the result, even though more columns are selected; matching on
		// target id and type is exact.
		return dbExcuter.query("SELECT FId, FUID,FRefToId,FFullPath,FRefType,FDsbId FROM "
				+ "T_QING_Dsb_REF WHERE FRefToId = ? AND FRefType = ?",
				new Object[] { refToId, refType },
				new ResultHandler<List<String>>() {
					@Override
					public List<String> handle(ResultSet rs) throws SQLException {
						List<String> refIds = new ArrayList<String>(10);
						while (rs.next()) {
							refIds.add(rs.getString("FID"));
						}
						return refIds;
					}
				});
	}
	
	/**
	 * 根据目标id查询对应的中间表信息
	 * @param refToId 目标id
	 * @param refType 目标类型
	 * @return 查询到的map集合
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> loadRefListByRefToId(final String refToId, final String refType , final String userId) throws AbstractQingIntegratedException, SQLException{
		// The type is matched as a prefix, so "map" becomes "map%" and matches any type beginning
		// with "map". The TH.FUserId condition keeps only references whose dashboard has a theme
		// row owned by this user.
		final String refTypeCondition = refType + "%";
		return dbExcuter.query("SELECT R.FID,FUID,FRefToId,FFullPath,FRefType,FDsbId FROM T_QING_Dsb_REF" 
				+ " R left join T_QING_THEME TH ON R.FDsbId = TH.FID WHERE R.FRefToId = ? AND R.FRefType LIKE ? AND TH.FUserId = ?", 
				new Object[] {refToId, refTypeCondition , userId}, new ResultHandler<List<ReferenceMap>>() {
					@Override
					public List<ReferenceMap> handle(ResultSet rs)
							throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							// A new random file key is generated for each row on each call, so the
							// key is not stable across loads.
							String fileKey = UUID.randomUUID().toString();
							refItem.put("id", rs.getString("FID"));
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.put("dsbId", rs.getString("FDsbId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> loadRefListByRefToId(final String refToId, final String refType) throws AbstractQingIntegratedException, SQLException{
		// This version applies the same prefix match as the user-scoped one but has no owner
		// condition, so it returns matching references from every dashboard.
		final String refTypeCondition = refType + "%";
		return dbExcuter.query("SELECT R.FID,FUID,FRefToId,FFullPath,FRefType,FDsbId FROM T_QING_Dsb_REF" 
				+ " R left join T_QING_THEME TH ON R.FDsbId = TH.FID WHERE R.FRefToId = ? AND R.FRefType LIKE ?", 
				new Object[] {refToId, refTypeCondition}, new ResultHandler<List<ReferenceMap>>() {
					@Override
					public List<ReferenceMap> handle(ResultSet rs)
							throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							String fileKey = UUID.randomUUID().toString();
							refItem.put("id", rs.getString("FID"));
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.put("dsbId", rs.getString("FDsbId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> loadRefListByFullPath(final String fullPath, final String refType , final String userId) throws AbstractQingIntegratedException, SQLException{
		// The type is bound to LIKE exactly as passed, with no "%" appended, so the match is exact
		// unless the caller adds wildcards. FID is not selected, so these maps have no "id" key.
		return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType,FDsbId FROM T_QING_Dsb_REF" 
				+ " R left join T_QING_THEME TH ON R.FDsbId = TH.FID WHERE R.FFullPath = ? AND R.FRefType LIKE ? AND TH.FUserId = ?", 
				new Object[] { fullPath, refType , userId }, new ResultHandler<List<ReferenceMap>>() {
					@Override
					public List<ReferenceMap> handle(ResultSet rs)
							throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							String fileKey = UUID.randomUUID().toString();
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.put("dsbId", rs.getString("FDsbId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> loadRefListByFullPath(final String fullPath, final String refType) throws AbstractQingIntegratedException, SQLException{
		// This is the path lookup without an owner filter. It also has no "id" key and binds
		// refType to LIKE unchanged.
		return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType,FDsbId FROM T_QING_Dsb_REF" 
				+ " R left join T_QING_THEME TH ON R.FDsbId = TH.FID WHERE R.FFullPath = ? AND R.FRefType LIKE ?", 
				new Object[] { fullPath, refType}, new ResultHandler<List<ReferenceMap>>() {
					@Override
					public List<ReferenceMap> handle(ResultSet rs)
							throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							String fileKey = UUID.randomUUID().toString();
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.put("dsbId", rs.getString("FDsbId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
		});
	}
	
	/**
	 * 为导出仪表板数据集查询相应数据
	 * @param dsbId 仪表板id
	 * @param refType 引用类型
	 * @return 查询到的RefToID
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public List<String> getDsbRelativeIdForExport(final String dsbId, final String refType) throws SQLException, AbstractQingIntegratedException{
		// DISTINCT returns each target id once, even if the dashboard references it from several
		// rows.
		String sql = "SELECT DISTINCT FREFTOID FROM T_QING_DSB_REF"
		+ " WHERE FDSBID = ? AND FREFTYPE = ?";
		Object[] param = new Object[] {dsbId, refType};
		return dbExcuter.query(sql, param, new ResultHandler<List<String>>(){

			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> refToId = new ArrayList<String>(10);
				while(rs.next()){
					refToId.add(rs.getString("FRefToId"));
				}
				return refToId;
			}
			
		});
	}
	
	/**
	 * 返回引用数据模型列表
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<ReferenceMap> loadRefList(String userId) throws AbstractQingIntegratedException, SQLException {
		// Returns references from the user's dashboards that have a real path: the path is not
		// null, is not the single-space placeholder, and the type differs from the refType field.
		return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType,FDsbId FROM " + 
				         "T_QING_Dsb_Ref DSBREF left join T_QING_Theme" +
				         " theme on DSBREF.FDsbId = theme.FId WHERE theme.FUserId=? AND DSBREF.FFullPath is not null AND DSBREF.FFullPath !=' ' AND DSBREF.FRefType != ?", 
				new Object[] { userId , refType }, new ResultHandler<List<ReferenceMap>>() {
					@Override
					public List<ReferenceMap> handle(ResultSet rs)
							throws SQLException {
						List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
						while (rs.next()) {
							ReferenceMap refItem = new ReferenceMap();
							// Each row gets a new random file key, as in the other list loaders.
							String fileKey = UUID.randomUUID().toString();
							refItem.setUid(rs.getString("FUID"));
							refItem.setRefToFullPath(rs.getString("FFullPath"));
							refItem.setRefType(rs.getString("FRefType"));
							refItem.setRefToId(rs.getString("FRefToId"));
							refItem.put("dsbId", rs.getString("FDsbId"));
							refItem.setFileKey(fileKey);
							refItems.add(refItem);
						}
						return refItems;
					}
		});
	}

	/**
	 * 统计图片被引用的次数
	 * @param imageFileName
	 * @return
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException 
	 */
	public int getRefTimeOfImage(String imageFileName) throws AbstractQingIntegratedException, SQLException {
		// The count is taken by walking the result rows and matches on FRefToId alone, whatever
		// the reference type. No rows gives 0.
		return dbExcuter.query("SELECT FID FROM T_QING_Dsb_REF WHERE FRefToId = ?", new Object[] {imageFileName}, new ResultHandler<Integer>() {
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				int refTimes = 0;
				while (rs.next()) {
					refTimes++;
				}
				return refTimes;
			}
		});
	}
	
	/**
	 * 根据仪表板ID，查询对应的数据替换地图引用信息
	 * @param fId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<OutsideReference> loadSchemaRef(String fId)
			throws AbstractQingIntegratedException, SQLException {
		// Maps every reference row of the dashboard into an OutsideReference without generating
		// any keys; an empty list means there are none.
		return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType FROM T_QING_Dsb_Ref"
				+ " WHERE FDsbId = ?", new Object[] { fId },
				new ResultHandler<List<OutsideReference>>() {
					@Override
					public List<OutsideReference> handle(ResultSet rs)
							throws SQLException {
						List<OutsideReference> list = new ArrayList<OutsideReference>(10);
						while (rs.next()) {
							OutsideReference outsideRef = new OutsideReference();
							outsideRef.setRefToId(rs.getString("FRefToId"));
							outsideRef.setRefToFullPath(rs.getString("FFullPath"));
							outsideRef.setRefType(rs.getString("FRefType"));
							outsideRef.setUid(rs.getString("FUID"));
							list.add(outsideRef);
						}
						return list;
					}
				});
	}
	
	/**
	 * 根据ref类别，以及类类别的表的主键ID 查询该这个ref数据。
	 * @param fId
	 * @param type
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<OutsideReference> loadExecutionSchemaRef(
			final String fId , final int type) throws AbstractQingIntegratedException, SQLException {
		String sqlContent = null;
		// Type 0 reads the publish reference table and type 1 the source reference table. Any
		// other value reads the dashboard reference table.
		switch(type){
			case 0 :
				sqlContent = "SELECT FUID,FRefToId,FFullPath,FRefType FROM T_QING_PUB_DSB_REF WHERE fpublishid = ?";
				break;
			case 1 :
				// FREFUID is aliased to FUID so that one row mapper below can read "FUID" from all
				// three tables.
				sqlContent = "SELECT FREFUID AS FUID,FREFTOID,FFULLPATH,FREFTYPE FROM T_QING_TP_DSB_REF WHERE fsourceid=?";
				break;
			default :
				sqlContent = "SELECT FUID,FRefToId,FFullPath,FRefType FROM T_QING_Dsb_Ref"
				+ " WHERE FDsbId = ?";
		}
		return dbExcuter.query(sqlContent, new Object[] { fId },
				new ResultHandler<List<OutsideReference>>() {
					@Override
					public List<OutsideReference> handle(ResultSet rs)
							throws SQLException {
						List<OutsideReference> list = new ArrayList<OutsideReference>(10);
						while (rs.next()) {
							OutsideReference outsideRef = new OutsideReference();
							outsideRef.setRefToId(rs.getString("FRefToId"));
							outsideRef.setRefToFullPath(rs.getString("FFullPath"));
							outsideRef.setRefType(rs.getString("FRefType"));
							outsideRef.setUid(rs.getString("FUID"));
							list.add(outsideRef);
						}
						return list;
					}
				});
	}
	
	/**
	 * 根据仪表板ID，删除数据替换地图相关引用信息
	 * @param fId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteOuterRef(String fId) throws AbstractQingIntegratedException, SQLException {
		// Only the reference rows are removed; the chunk rows in T_QING_Dsb_REF_CONTENT for this
		// dashboard remain.
		dbExcuter.execute("DELETE FROM T_QING_Dsb_Ref WHERE FDSBID = ?", new Object[] { fId });
	}

	public List<String> loadRefListByFullPathWidthoutUserId(final String fullPath,
			final String refType) throws AbstractQingIntegratedException,
			SQLException {
		// Finds references stored by path, whose FRefToId holds the single-space placeholder, with
		// an exact type match. Only their FIDs are returned.
		return dbExcuter.query("SELECT FId,FUID,FRefToId,FFullPath,FRefType,FDsbId FROM "
				+ "T_QING_Dsb_REF WHERE FFullPath = ? AND FRefToId =' ' AND FRefType = ?",
				new Object[] { fullPath, refType },
				new ResultHandler<List<String>>() {
					@Override
					public List<String> handle(ResultSet rs) throws SQLException {
						List<String> refIds = new ArrayList<String>(10);
						while (rs.next()) {
							refIds.add(rs.getString("FID"));
						}
						return refIds;
					}
				});
	}

	/**
	 * @param fId
	 * @param mapId 
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException 
	 */
	public void updateRefToIdByRefId(String fId, String mapId) throws SQLException, AbstractQingIntegratedException {
		// Turns the row into an id-based reference and sets the path to SQL NULL. loadRefList's
		// "FFullPath is not null" condition then excludes it.
		Object[] param = new Object[3];
		param[0] = mapId;
		param[1] = null;
		param[2] = fId;
		dbExcuter.execute("UPDATE T_QING_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?", param);
	}

	/**
	 * @param fId
	 * @param mapPath 
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException 
	 */
	public void updateRefFullPathByRefId(String fId, String mapPath)
			throws SQLException, AbstractQingIntegratedException {
		// Turns the row into a path-based reference. The single-space target id matches the
		// placeholder that saveRefInfo writes and that loadRefListByFullPathWidthoutUserId
		// searches for.
		Object[] param = new Object[3];
		param[0] = " ";
		param[1] = mapPath;
		param[2] = fId;
		dbExcuter.execute("UPDATE T_QING_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?", param);
	}

}
