/*
 * Interface for locating the parts of an exported dashboard publish in the package; two lookups
 * take a publish prefix path, the rest take no input.
 */
package com.dornemex.bos.qing.manage.imexport.model.po;

/**
 * Names the files of a dashboard publish inside a theme package.
 */
public interface IDashboardExportFilePathGetter {

    String getDsbRefInfoPath(String publishPrefixPath);

    String getDsbModelPath(String publishPrefixPath);

    /**
     * Schema, picture and programmable card each pair a property file name with a content file
     * name.
     */
    String getSchemaPropertyFileNameInZip();

    String getSchemaFileNameInZip();

    String getPicturePropertyFileNameInZip();

    String getPictureFileInZip();

    String getProgramableCardPropertyFileNameInZip();

    String getProgramableCardFileInZip();

    String getUnsupportedSourcePropertyFileNameInZip();
}
