package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;

/**
 * A common macro carried by a package: its id, uid, name, type and content.
 */
public class ExportMacro {

    private String id;
    private String uid;
    private String name;
    private MacroType type;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MacroType getType() {
        return type;
    }

    public void setType(MacroType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A new macro with this macro's uid, name, type and content, not yet stored.
     */
    public Macro toMacro() {
        return fill(new Macro());
    }

    protected Macro fill(Macro macro) {
        macro.setUid(uid);
        macro.setName(name);
        macro.setType(type);
        macro.setContent(content);
        return macro;
    }
}
