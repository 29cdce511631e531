package com.dornemex.bos.qing.manage.imexport.model.po;

/**
 * Names the files of a subject publish inside a theme package.
 */
public interface ISubjectExportFilePathGetter {

    String getBoxModelFileNameInZip();

    String getQsFileNameInZip();

    String getQsFilePropertyFileNameInZip();

    String getSchemaFilePathInZip(String publishPrefixPath);

    String getSchemaPropertyFilePathInZip(String publishPrefixPath);
}
