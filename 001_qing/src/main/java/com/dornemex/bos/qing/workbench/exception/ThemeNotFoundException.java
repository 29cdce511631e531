/*
 * A parameterless exception that carries only the NOT_FOUND_THEME code, 1011017; it records no
 * theme identifier.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 未找到主题（文件夹）
 * PS：文件夹是主题的载体
 *
 */
public class ThemeNotFoundException extends AbstractWorkbenchException {

	private static final long serialVersionUID = 594996117585941324L;
	
	public ThemeNotFoundException() {
		super(ErrorCode.NOT_FOUND_THEME);
	}

}
