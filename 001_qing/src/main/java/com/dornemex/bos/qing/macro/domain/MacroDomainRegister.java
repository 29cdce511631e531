/*
 * Picks the storage domain by macro type: SQL gets a domain that writes the connection hash code
 * of an SQLMacro, and any other type, null included, gets the base domain, which writes a null
 * hash code.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

/**
 * Gives the domain that stores the macros of a type.
 */
public class MacroDomainRegister {

    public static AbstractMacroDomain getMacroDomain(MacroType type, IDBExcuter dbExcuter, ITransactionManagement tx,
            QingContext qingContext) {
        if (type == MacroType.SQL) {
            return new AbstractMacroDomain(dbExcuter, tx, qingContext) {
                @Override
                protected String getRefDBHashCode(Macro macro) {
                    // A plain Macro handed to the SQL domain still stores a null hash code.
                    return macro instanceof SQLMacro ? ((SQLMacro) macro).getRefDBHashCode() : null;
                }
            };
        }
        return new AbstractMacroDomain(dbExcuter, tx, qingContext) {
        };
    }
}
