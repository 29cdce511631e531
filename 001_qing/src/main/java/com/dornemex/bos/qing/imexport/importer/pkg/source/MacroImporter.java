/*
 * Imports one exported macro using the transaction the caller already holds, and records in the
 * shared import-id map which new id the old macro id became. It first checks manage authority
 * through a lazily built common domain, skips macros already mapped, and converts the export form
 * to a macro value. For SQL macros it attaches the exported database connection whose source hash
 * code matches. Saving goes through the type-specific macro domain: a uid clash is overwritten
 * only under the overwrite strategy, and a name clash is resolved by renaming until a free name is
 * found.
 */
package com.dornemex.bos.qing.imexport.importer.pkg.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.export.DBExportModelConvertor;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.imexport.importer.pkg.model.ImportParamModel;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.macro.domain.AbstractMacroDomain;
import com.dornemex.bos.qing.macro.domain.MacroCommonDomain;
import com.dornemex.bos.qing.macro.domain.MacroDomainRegister;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateUidException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MacroImporter {

	// 初始化传进来的
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	private MacroCommonDomain macroCommonDomain;
	
	public MacroImporter(
			QingContext qingContext,
			ITransactionManagement tx,
			IDBExcuter dbExcuter) {
		this.qingContext = qingContext;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}
	
	public void doImportWithoutTx(ImportParamModel importParamModel,
			ExportMacro exportMacro,
			List<ExportDBConnInfo> dbConnInfos)
			throws QingMacroException, AbstractQingIntegratedException,
			SQLException {
		if(!getMacroCommonDomain().hasManageAuthority()){
			return;
		}
		String sourceStrategy = importParamModel.getSourceStrategy();
		// valueOf throws if the strategy string matches no constant name. This runs before the
		// already-imported check, so an unknown strategy fails even for macros that would be
		// skipped.
		ExportThemeVO.StrategyType sourceStrategyEnum = ExportThemeVO.StrategyType
				.valueOf(sourceStrategy);

		Map<String, String> importIds = importParamModel.getImportIds();
		String oldMacroId = exportMacro.getId();
		// A non-null entry means this macro was already imported through this parameter model, so
		// it is not saved a second time.
		if (importIds.get(oldMacroId) != null) {
			return;
		}

		String newMacroId = null;
		Macro macroVO = exportMacro.toMacro();
		AbstractMacroDomain macroDomain = MacroDomainRegister.getMacroDomain(exportMacro.getType(), dbExcuter, tx, qingContext);

		if (macroVO instanceof SQLMacro) { // sql宏需要进行特殊处理
			String refDBHashcode = ((ExportSQLMacro) exportMacro).getRefDBHashcode();
			((SQLMacro) macroVO).setRefDBHashCode(refDBHashcode);
			// The loop never breaks, so if several connections share the hash code the last one
			// wins; if none match, no DB info is set.
			for (ExportDBConnInfo dbConn : dbConnInfos) {
				if (dbConn.getDbSource().getSourceHashCode().equals(refDBHashcode)) {
					DBConnection dbConnection = DBExportModelConvertor.convertExportModelToDBConn(dbConn);
					((SQLMacro) macroVO).setDBInfo(dbConnection);					
				}
			}
		}
		try {
			macroDomain.saveMacroWithoutTx(macroVO, false);
			// The new id is read back from the value object after the save rather than taken from
			// the export.
			newMacroId = macroVO.getFid();
		} catch (MacroDuplicateUidException e) {
			// Under any strategy other than overwrite, the existing macro is left alone and
			// newMacroId stays null.
			if(ExportThemeVO.StrategyType.overwrite == sourceStrategyEnum){
				macroDomain.deleteMacroByUidWithoutTx(exportMacro.getUid());
				macroDomain.saveMacroWithoutTx(macroVO, false);
				newMacroId = macroVO.getFid();
			}
		} catch (MacroDuplicateNameException e){
			// rename is applied again to its own previous result until isMacroNameExist reports
			// the name as free, and only then is the save retried.
			String name = macroVO.getName();
			name = ImExportUtil.rename(name);
			while (macroDomain.isMacroNameExist(name)) {
				name = ImExportUtil.rename(name);
			}
			macroVO.setName(name);
			macroDomain.saveMacroWithoutTx(macroVO, false);
			newMacroId = macroVO.getFid();
		}
		// This runs even when newMacroId is null, as in the non-overwrite uid clash, so the old id
		// is mapped to null.
		importIds.put(oldMacroId, newMacroId);
	}

	/**
	 * Built on first use from the constructor's executor and context, and reused for the
	 * importer's lifetime.
	 */
	private MacroCommonDomain getMacroCommonDomain() {
		if(macroCommonDomain == null){
			macroCommonDomain = new MacroCommonDomain(dbExcuter, qingContext);
		}
		return macroCommonDomain;
	}
}
