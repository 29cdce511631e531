/*
 * Carries only the NOT_DEFINED_SUBJECT_MODEL code, 1011018, with no message or cause.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 主题（文件夹）未定义主题模型
 *
 */
public class SubjectModelNotDefinedException extends AbstractWorkbenchException {

    public SubjectModelNotDefinedException() {
        super(ErrorCode.NOT_DEFINED_SUBJECT_MODEL);
    }
}
