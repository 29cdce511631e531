package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

/**
 * A SQL macro carried by a package, with the hash code of the database source it queries.
 */
public class ExportSQLMacro extends ExportMacro {

    private String refDBHashcode;

    public String getRefDBHashcode() {
        return refDBHashcode;
    }

    public void setRefDBHashcode(String refDBHashcode) {
        this.refDBHashcode = refDBHashcode;
    }

    @Override
    public Macro toMacro() {
        return fill(new SQLMacro());
    }
}
