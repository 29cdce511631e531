package com.dornemex.bos.qing.core.model.analysis;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the models a page of a model book holds: the model's type and warning rules; a subclass
 * adds its own content to the page's Model element.
 * Read from JSON as the class its type names.
 */
@JsonAdapter(ModelJsonDecoder.PageModelJsonDecoder.class)
public abstract class AbstractQingModel implements IQingModel {

    private String type;

    private List<WarningRuleDefinition> warningRuleDefinitions = new ArrayList<WarningRuleDefinition>();

    protected AbstractQingModel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<WarningRuleDefinition> getWarningRuleDefinitions() {
        return warningRuleDefinitions;
    }

    protected void toXmlMore(IXmlElement modelNode) {
    }

    protected void fromXmlMore(IXmlElement modelNode) {
    }
}
