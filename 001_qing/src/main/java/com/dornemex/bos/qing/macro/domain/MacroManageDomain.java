/*
 * Serves the management side of common macros: it copies stored macros into an export's resources,
 * loading them through MacroCommonDomain with the same executor and context, and it checks one by
 * one whether macros are still stored. Neither method writes to T_QING_MACRO.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.macro.model.MacroStatus;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Management of the common macros.
 */
public class MacroManageDomain {

    private final IDBExcuter dbExcuter;
    private final QingContext qingContext;
    private final ITransactionManagement tx;

    public MacroManageDomain(IDBExcuter dbExcuter, QingContext qingContext, ITransactionManagement tx) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
        this.tx = tx;
    }

    /**
     * Adds the stored macros of the uids to the export's resources, a SQL macro with the hash code
     * of its connection.
     */
    public void attachResources(List<String> macroUids, Resources resources) throws SQLException {
        // Uids with no stored macro add nothing, and an empty uid list runs no query, since
        // loadCommonMacroByUid returns early.
        for (Macro macro : new MacroCommonDomain(dbExcuter, qingContext).loadCommonMacroByUid(macroUids)) {
            ExportMacro exportMacro;
            // The export type follows the loaded object: an SQLMacro becomes an ExportSQLMacro
            // with its hash code, and anything else becomes a plain ExportMacro.
            if (macro instanceof SQLMacro) {
                exportMacro = new ExportSQLMacro();
                ((ExportSQLMacro) exportMacro).setRefDBHashcode(((SQLMacro) macro).getRefDBHashCode());
            } else {
                exportMacro = new ExportMacro();
            }
            exportMacro.setId(macro.getFid());
            exportMacro.setUid(macro.getUid());
            exportMacro.setName(macro.getName());
            exportMacro.setType(macro.getType());
            exportMacro.setContent(macro.getContent());
            // Macros are appended after whatever the resources already hold, in the order the
            // query returned them.
            resources.getMacros().add(exportMacro);
        }
    }

    /**
     * One result per macro, by its id: NORMAL while the macro is still stored, else NOT_EXIST.
     */
    public List<MacroCheckResult> checkMacroStatus(List<Macro> macros) throws SQLException {
        // Results keep the order of the input list, one per macro, so an empty list gives an empty
        // result.
        List<MacroCheckResult> results = new ArrayList<MacroCheckResult>(macros.size());
        for (Macro macro : macros) {
            // Each macro costs one query by FID; uid and name are not looked at, so a macro
            // deleted and saved again under a new id counts as NOT_EXIST.
            boolean exists = dbExcuter.query("SELECT FID FROM T_QING_MACRO WHERE FID = ?", new Object[] { macro.getFid() },
                    new ResultHandler<Boolean>() {
                        public Boolean handle(ResultSet rs) throws SQLException {
                            return rs.next();
                        }
                    });
            MacroCheckResult result = new MacroCheckResult(macro.getFid());
            result.setMacroStatus(exists ? MacroStatus.NORMAL : MacroStatus.NOT_EXIST);
            results.add(result);
        }
        return results;
    }
}
