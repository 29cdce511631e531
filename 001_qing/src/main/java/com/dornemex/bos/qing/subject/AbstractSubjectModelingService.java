/*
 * Serves data-modeling requests for a theme: saving and loading the box model, file size and
 * download, recently used sources and the extract-user limit. Each public handler reads string
 * parameters from a map and calls a lazily built SubjectManageDomain. It wraps the result in
 * ResponseSuccessWrap and returns the serialized bytes from ResponseUtil.output. Any exception is
 * turned into an error response rather than thrown. The database executor, transaction manager and
 * schedule engine come in through setters and are shared by every domain object this class
 * creates.
 */
package com.dornemex.bos.qing.subject;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.data.exception.file.qs.QSFileNotFoundException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.DesigntimeMacro;
import com.dornemex.bos.qing.data.model.designtime.DmDynamicData;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.ModelDecoder;
import com.dornemex.bos.qing.data.model.runtime.process.FixProcesser;
import com.dornemex.bos.qing.data.model.vo.RecentUsedSources;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.data.service.AbstractDesigntimeServiceImpl;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.macro.domain.MacroCommonDomain;
import com.dornemex.bos.qing.macro.domain.MacroManageDomain;
import com.dornemex.bos.qing.macro.model.MacroStatus;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.handler.convertQSHandler.domain.ConvertQSHandleDomain;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSubjectModelingService extends AbstractDesigntimeServiceImpl implements IDBAccessable, IScheduleEngineable {
	protected IDBExcuter dbExcuter;
	protected ITransactionManagement tx;
	protected IScheduleEngine scheduleEngine;
	private SubjectManageDomain subjectManageDomain;

	@Override
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Builds the domain on first use from the values set at that moment. Call the three setters
	 * before any handler runs, because calling a setter later does not reach a domain that has
	 * already been created.
	 */
	private SubjectManageDomain getSubjectManageDomain() {
		if (subjectManageDomain == null) {
			subjectManageDomain = new SubjectManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}

		return subjectManageDomain;
	}
	
	/**
	 * 暂存模型定义
	 */
	@BehaviorAssociate(behavior = true)
	public byte[] saveModel(Map<String, String> params) {
		// The model arrives as an encoded string and is decoded into a Box before the try, so a
		// decode failure is not caught by this method's handler.
		Box boxModel = ModelDecoder.decode(params.get("model"), Box.class);
		String themeID = params.get("themeID");
		try {
			Box box = this.getSubjectManageDomain().saveModel(themeID, boxModel);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(box);
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * 获取文件大小
	 */
	@BehaviorAssociate(behavior = true)
	public byte[] getFileSize(Map<String, String> params) {
		String fileUrl = params.get("fileUrl");
		try {
			int fileSize = this.getSubjectManageDomain().getFileSize(fileUrl);
			return ResponseUtil.output(new ResponseSuccessWrap(fileSize));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 下载文件
	 */
	@BehaviorAssociate(behavior = true)
	public byte[] downloadFile(Map<String, String> params) {
		String fileUrl = params.get("fileUrl");
		try {
			String filename = this.getSubjectManageDomain().downloadFile(fileUrl);
			return ResponseUtil.output(new ResponseSuccessWrap(filename));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 加载模型定义
	 */
	@BehaviorAssociate(behavior = true)
	public byte[] loadModel(Map<String, String> params) {
		String themeID = params.get("themeID");
		String userId = qingContext.getUserId();
		try {
			// This runs before the model is loaded; any exception it throws skips the load and
			// goes to the catch.
			this.getSubjectManageDomain().checkThemeExist(themeID);
			Box box = getSubjectManageDomain().loadModel(userId, themeID);
			FixProcesser.fixBoxForDataModeling(qingContext, box);
			DmDynamicData dmDynamicData = new DmDynamicData();
			dmDynamicData.setBoxModel(box);

			// 收集支持的系统变量类型名称
			Set<SystemVarType> varTypes = qingContext.getSupportedSystemVarTypes();
			List<String> varTypeStringList = new ArrayList<String>(varTypes.size());
			for (SystemVarType varType : varTypes) {
				varTypeStringList.add(varType.name());
			}
			dmDynamicData.setSystemVarTypes(varTypeStringList);
			// A null box leaves the response without a macro list.
			if (null != box) {
				Sources sources = new Sources();
				sources.setSources(box.getSources());
				// Collects the uids of the macros the box references; an empty result leads to the
				// empty list in the else branch.
				List<String> macroUids = box.collectMacroUid();
				if (macroUids.size() > 0) {
					MacroCommonDomain macroDomain = new MacroCommonDomain(dbExcuter, qingContext);
					List<Macro> macros = macroDomain.loadCommonMacroByUid(macroUids);
					MacroManageDomain macroManageDomain = new MacroManageDomain(dbExcuter, qingContext, tx);
					List<MacroCheckResult> checkResults = macroManageDomain.checkMacroStatus(macros);
					// Check results are keyed by getMacroId, then looked up with each macro's
					// getFid; a macro with no match gets a null check result.
					Map<String, MacroCheckResult> checkResultsMap = new HashMap<String, MacroCheckResult>(checkResults.size());
					for(MacroCheckResult checkResult : checkResults){
						checkResultsMap.put(checkResult.getMacroId(), checkResult);
					}
					List<DesigntimeMacro> designtimeMacros = new ArrayList<DesigntimeMacro>(10);
					List<String> gatherMacroId=new LinkedList<String>();
					for(Macro macro : macros){
						DesigntimeMacro designtimeMacro =  new DesigntimeMacro();
						gatherMacroId.add(macro.getUid());
						MacroCheckResult checkResult = checkResultsMap.get(macro.getFid());
						designtimeMacro.setMacroCheckResult(checkResult);
						designtimeMacro.setId(macro.getUid());
						designtimeMacro.setName(macro.getName());
						MacroType macroType = macro.getType();
						// A macro with no type gets an empty string, so the client always receives
						// a string.
						designtimeMacro.setType(macroType == null ? "" : macroType.name());
						designtimeMacros.add(designtimeMacro);
					}
					// This removes the uids of the loaded macros from the collected list, leaving
					// only references with no macro behind them. For example, if the box
					// references uids a, b and c and only a and c load, then b gets a placeholder
					// with status NOT_EXIST that uses its uid as its name.
					macroUids.removeAll(gatherMacroId);
					if (macroUids.size() > 0) {
						for(String uid : macroUids){
							DesigntimeMacro designtimeMacro =  new DesigntimeMacro();
							MacroCheckResult checkResult = new MacroCheckResult(uid);
							checkResult.setMacroStatus(MacroStatus.NOT_EXIST);
							designtimeMacro.setMacroCheckResult(checkResult);
							designtimeMacro.setId(uid);
							designtimeMacro.setName(uid);
							designtimeMacros.add(designtimeMacro);
						}
					}
					dmDynamicData.setDesignTimeMacro(designtimeMacros);
				} else {
					dmDynamicData.setDesignTimeMacro(new ArrayList<DesigntimeMacro>(1));
				}
			}
			
			
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(dmDynamicData);
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Gathers the ids of the given connections into a set, so duplicate ids collapse into one
	 * entry.
	 */
	private Set<String> getConnectionIds(List<DBConnection> dbConnections) {
		Iterator<DBConnection> iterator = dbConnections.iterator();
		Set<String> connIds = new HashSet<String>(16);
		while (iterator.hasNext()) {
			connIds.add(iterator.next().getId());
		}
		return connIds;
	}

	public byte[] loadUserRecentUsedSourceList(Map<String, String> params) {
		String userId = qingContext.getUserId();
		try {
			// Sources listed here are passed on so the domain can leave them out of the recent-use
			// list.
			Sources needexcludeSources = ModelDecoder.decode(params.get("needexcludeSources"), Sources.class);
			// Boolean.parseBoolean returns false for a missing or non-"true" value, so the flag is
			// off unless it is sent explicitly.
			boolean showMoreFlag = Boolean.parseBoolean(params.get("needShowMoreFlag"));
			RecentUsedSources userRecentUsedSources = getSubjectManageDomain().loadUserRecentUsedSourceList(userId, needexcludeSources, showMoreFlag);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(userRecentUsedSources);
			interestInBehavior(wrap, 0L, null); 
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] getExtractUserLimit(Map<String, String> params) {
		// The tenant property qing.theme.extractUser.limit defaults to 50. A non-numeric value
		// makes parseInt throw, and this method has no catch to turn that into an error response.
		int  extractUserLimit = Integer.parseInt(SystemPropertyUtil.getTenantProperty("qing.theme.extractUser.limit", "50"));
		ResponseSuccessWrap wrap = new ResponseSuccessWrap(extractUserLimit);
		return ResponseUtil.output(wrap);
	}
	
	/**
	 * Any failure while building the visitor map is rethrown as QSFileNotFoundException, so
	 * callers deal with one checked exception type.
	 */
	protected Map<Entity, IQingFileVisitor> getQingFileVisitorMap(AbstractEntity abstractEntity, Sources sources) throws QSFileNotFoundException {
		try {
			return new ConvertQSHandleDomain(dbExcuter, tx, qingContext).getQingFileVisitorMap(abstractEntity, sources);
		} catch (Exception e) {
			throw new QSFileNotFoundException(e);
		}
	}

}
