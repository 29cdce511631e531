/*
 * A parameterless exception that carries only the NOT_FOUNDD_PUBLISH_TARGET code, 1011016, with no
 * message or cause attached.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 
 * <br>Description:未找到发布文件夹类型（用户自有/组织）
 *
 */
public class PublishTargetNotFoundException extends AbstractWorkbenchException {

	private static final long serialVersionUID = 270650274438949476L;

	public PublishTargetNotFoundException() {
		super(ErrorCode.NOT_FOUNDD_PUBLISH_TARGET);
	}

	
	
}
