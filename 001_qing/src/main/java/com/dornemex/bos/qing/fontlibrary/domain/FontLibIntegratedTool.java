package com.dornemex.bos.qing.fontlibrary.domain;

import com.dornemex.bos.qing.preset.domain.PresetManageDomain;

/**
 * The program's own font library integration: font files are kept in the file store's "font"
 * folder.
 */
public class FontLibIntegratedTool extends PresetManageDomain.AbstractFontLibIntegratedTool {

    @Override
    public String getPrefixPath() {
        return "font";
    }
}
