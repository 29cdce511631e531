/*
 * Decodes a WorkbenchModel from a JSON string through a shared parser that routes values declared
 * as AbstractWidget to WidgetJsonDecoder. That decoder reads the widgetType attribute, maps it to
 * a WidgetTypeName, and decodes the JSON as that type's widget class.
 */
package com.dornemex.bos.qing.workbench.model;

import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.workbench.model.widget.AbstractWidget;
import com.dornemex.bos.qing.workbench.model.widget.WidgetTypeName;

public class WorkbenchModelJsonDecoder {

    /**
     * Configured once in the static block and shared by every decode call.
     */
    private static final JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();

    static {
        customJsonParser.addCustomDecoder(AbstractWidget.class, new WidgetJsonDecoder());
    }

    /**
     * 零碎空间json解码
     *
     * @param jsonString
     * @return
     */
    public static WorkbenchModel decode(String jsonString) {
       return JsonUtil.decodeFromString(customJsonParser, jsonString, WorkbenchModel.class);
    }


    private static class WidgetJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractWidget> {

        @Override
        protected AbstractWidget decode(Json json) {
            String typeName = json.getAttrValue("widgetType");
            WidgetTypeName widgetTypeName = WidgetTypeName.fromJsonTypeName(typeName);
            return fromJson(json, widgetTypeName.getWidgetClass());
        }
    }
}
