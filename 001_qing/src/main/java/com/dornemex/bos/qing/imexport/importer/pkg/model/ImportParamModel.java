package com.dornemex.bos.qing.imexport.importer.pkg.model;

import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.imexport.model.PackageMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One package import in progress: the package read, its files unpacked into temporary files (by
 * file name), the strategy for taken names, the ids given to imported objects (package id to new
 * id) and the files stored so far (removed if the import fails).
 */
public class ImportParamModel {

    private PackageMeta packageMeta;
    private Map<String, String> tempFile;
    private String sourceStrategy;
    private Map<String, String> importIds = new HashMap<String, String>();
    private List<IQingFile> successImportFiles = new ArrayList<IQingFile>();

    public ImportParamModel(PackageMeta packageMeta, Map<String, String> tempFile, String sourceStrategy) {
        this.packageMeta = packageMeta;
        this.tempFile = tempFile;
        this.sourceStrategy = sourceStrategy;
    }

    public PackageMeta getPackageMeta() {
        return packageMeta;
    }

    public Map<String, String> getTempFile() {
        return tempFile;
    }

    public String getSourceStrategy() {
        return sourceStrategy;
    }

    public Map<String, String> getImportIds() {
        return importIds;
    }

    public List<IQingFile> getSuccessImportFiles() {
        return successImportFiles;
    }
}
