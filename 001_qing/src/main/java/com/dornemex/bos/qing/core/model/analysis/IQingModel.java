package com.dornemex.bos.qing.core.model.analysis;

import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;

import java.util.List;

/**
 * The model on one page of a model book.
 */
public interface IQingModel {

    List<WarningRuleDefinition> getWarningRuleDefinitions();
}
