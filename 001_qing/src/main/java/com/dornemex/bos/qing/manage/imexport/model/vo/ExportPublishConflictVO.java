package com.dornemex.bos.qing.manage.imexport.model.vo;

/**
 * A publish of an imported theme whose name is already taken, to be confirmed by the user.
 */
public class ExportPublishConflictVO {
}
