/*
 * Reads and writes rows of T_QING_MACRO through the given executor without opening or committing a
 * transaction itself, so the caller's transaction covers each call. Saving first runs two
 * existence queries, for the uid and then the name, and only then inserts or updates. Subclasses
 * choose what goes into FREFDBHASHCODE by overriding getRefDBHashCode.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateUidException;
import com.dornemex.bos.qing.macro.model.vo.Macro;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Storage of the common macros of one type (T_QING_MACRO), inside the caller's transaction.
 */
public abstract class AbstractMacroDomain {

    protected final IDBExcuter dbExcuter;
    protected final ITransactionManagement tx;
    protected final QingContext qingContext;

    protected AbstractMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
    }

    /**
     * The database connection hash code the macro refers to; null for a type without one.
     */
    protected String getRefDBHashCode(Macro macro) {
        // Base behaviour: every macro is stored with a null hash code.
        return null;
    }

    /**
     * Stores a new macro under a new id (set on the macro), or with update the stored macro of its
     * id. Uid and name must stay unique among the other macros.
     */
    public void saveMacroWithoutTx(Macro macro, boolean update) throws MacroDuplicateUidException,
            MacroDuplicateNameException, SQLException {
        // On update the macro's own row is left out of both duplicate checks, so saving it with
        // its unchanged uid or name is not taken as a clash.
        String otherId = update ? macro.getFid() : "";
        // Both checks run before any write, so a duplicate leaves the table untouched; a macro
        // that clashes on both uid and name reports the uid.
        if (exists("SELECT FID FROM T_QING_MACRO WHERE FUID = ? AND FID <> ?", macro.getUid(), otherId)) {
            throw new MacroDuplicateUidException();
        }
        if (exists("SELECT FID FROM T_QING_MACRO WHERE FNAME = ? AND FID <> ?", macro.getName(), otherId)) {
            throw new MacroDuplicateNameException();
        }
        // FTYPE holds the enum constant's name, which MacroCommonDomain turns back into a
        // MacroType with valueOf.
        String type = macro.getType() == null ? null : macro.getType().name();
        if (update) {
            dbExcuter.execute("UPDATE T_QING_MACRO SET FUID = ?, FNAME = ?, FTYPE = ?, FCONTENT = ?, FREFDBHASHCODE = ? WHERE FID = ?",
                    new Object[] { macro.getUid(), macro.getName(), type, macro.getContent(), getRefDBHashCode(macro), macro.getFid() });
        } else {
            // The generated id is set on the macro before the insert, so the caller sees it
            // afterwards.
            macro.setFid(dbExcuter.genStringId("T_QING_MACRO"));
            dbExcuter.execute("INSERT INTO T_QING_MACRO (FID, FUID, FNAME, FTYPE, FCONTENT, FREFDBHASHCODE) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[] { macro.getFid(), macro.getUid(), macro.getName(), type, macro.getContent(), getRefDBHashCode(macro) });
        }
    }

    public void deleteMacroByUidWithoutTx(String uid) throws SQLException {
        dbExcuter.execute("DELETE FROM T_QING_MACRO WHERE FUID = ?", new Object[] { uid });
    }

    public boolean isMacroNameExist(String name) throws SQLException {
        return exists("SELECT FID FROM T_QING_MACRO WHERE FNAME = ? AND FID <> ?", name, "");
    }

    /**
     * True when the query returns at least one row; only the first row is looked at.
     */
    private boolean exists(String sql, String value, String otherId) throws SQLException {
        return dbExcuter.query(sql, new Object[] { value, otherId }, new ResultHandler<Boolean>() {
            public Boolean handle(ResultSet rs) throws SQLException {
                return rs.next();
            }
        });
    }
}
