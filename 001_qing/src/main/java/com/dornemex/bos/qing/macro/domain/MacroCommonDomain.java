/*
 * Loads common macros by uid with one query on T_QING_MACRO and maps each row to a Macro or, for
 * the SQL type, to an SQLMacro that also carries the connection hash code. The executor passed in
 * runs the query; no transaction is handled here.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The common macros (T_QING_MACRO) as every user reads them.
 */
public class MacroCommonDomain {

    protected final IDBExcuter dbExcuter;
    protected final QingContext qingContext;

    public MacroCommonDomain(IDBExcuter dbExcuter, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
    }

    /**
     * Whether the user may manage the common macros: a Qing administrator may.
     */
    public boolean hasManageAuthority() {
        return IntegratedHelper.isCurrentUserInQingAdminRole();
    }

    /**
     * The macros of the uids that exist (a SQL macro with the hash code of its connection); an
     * empty list for none.
     */
    public List<Macro> loadCommonMacroByUid(List<String> uids) throws SQLException {
        // Returning before the query means no statement is built for zero uids.
        if (uids.isEmpty()) {
            return new ArrayList<Macro>();
        }
        // The condition is built for as many values as there are uids, and the uids are bound as
        // its parameters in list order.
        String sql = "SELECT FID, FUID, FNAME, FTYPE, FCONTENT, FREFDBHASHCODE FROM T_QING_MACRO WHERE "
                + new InSqlConditionBuilder(uids.size()).build("FUID");
        // Rows come in the database's order; a uid with no stored row simply gives no macro.
        return dbExcuter.query(sql, uids.toArray(), new ResultHandler<List<Macro>>() {
            public List<Macro> handle(ResultSet rs) throws SQLException {
                List<Macro> macros = new ArrayList<Macro>();
                while (rs.next()) {
                    // A null FTYPE gives a null type and a plain Macro; a stored name that is not
                    // a MacroType constant makes valueOf throw IllegalArgumentException.
                    MacroType type = rs.getString("FTYPE") == null ? null : MacroType.valueOf(rs.getString("FTYPE"));
                    Macro macro;
                    // Only a SQL macro reads FREFDBHASHCODE; the column is ignored for other
                    // types.
                    if (type == MacroType.SQL) {
                        macro = new SQLMacro();
                        ((SQLMacro) macro).setRefDBHashCode(rs.getString("FREFDBHASHCODE"));
                    } else {
                        macro = new Macro();
                    }
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setType(type);
                    macro.setContent(rs.getString("FCONTENT"));
                    macros.add(macro);
                }
                return macros;
            }
        });
    }
}
