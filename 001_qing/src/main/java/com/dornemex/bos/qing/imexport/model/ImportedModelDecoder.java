package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.imexport.model.publish.AbstractCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.LongerSquarePublishObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.subject.SubjectCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Decodes imported JSON with one shared parser. Custom decoders pick the concrete subclass for
 * abstract or base types.
 * Holds one shared parser, configured once in the static block. It carries decoders for abstract
 * types that plain JSON decoding cannot instantiate.
 */
public class ImportedModelDecoder {
	private static JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();
	
	static {
		customJsonParser.addCustomDecoder(AbstractPublishObject.class, new PublishObjJsonDecoder());
		customJsonParser.addCustomDecoder(AbstractCarryDataInfo.class, new PublishCarryDataInfoJsonDecoder());
		customJsonParser.addCustomDecoder(ExportMacro.class, new MacroDecoder());
		customJsonParser.addCustomDecoder(AbstractSource.class,
				(JsonUtil.AbstractJsonDecoder) new SourceFactory.SourceJsonDecoder());
	}
	
	public static <T> T decode(String jsonString, Class<T> clz) {
		return JsonUtil.decodeFromString(customJsonParser, jsonString, clz);
	}
	
	private static class MacroDecoder extends JsonUtil.AbstractJsonDecoder<ExportMacro> {

		@Override
		protected ExportMacro decode(Json json) {
			// Every ExportMacro is decoded as ExportSQLMacro. No other macro subtype is produced
			// here.
			return fromJson(json, ExportSQLMacro.class);
		}
		
	}
	
	private static class PublishObjJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractPublishObject> {

		@Override
		protected AbstractPublishObject decode(Json json) {
		    // A dsbModelFileName attribute marks a dashboard. Everything else is treated as
		    // LongerSquarePublishObject.
		    if(json.hasAttr("dsbModelFileName")){
                return fromJson(json, DsbPublishObject.class);
		    }

		    return fromJson(json, LongerSquarePublishObject.class);
		}
		
	}
	
	private static class PublishCarryDataInfoJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractCarryDataInfo> {

		@Override
		protected AbstractCarryDataInfo decode(Json json) {
			// The checks run in order and the first matching attribute wins. JSON holding both
			// dataModelingObj and dsbDataModelObjects becomes SubjectCarryDataInfo.
			if(json.hasAttr("dataModelingObj")){
                return fromJson(json, SubjectCarryDataInfo.class);
			} else if (json.hasAttr("embeddedDataInfo")) {
				return fromJson(json, EmbeddedCarryDataInfo.class);
			} else if (json.hasAttr("dsbDataModelObjects") || json.hasAttr("dashboardQsInfo")) {
				return fromJson(json, DsbCarryDataInfo.class);
			}
			
			// JSON with none of the three marker attributes is rejected rather than decoded as a
			// default type.
			throw new RuntimeException("Unknown AbstractCarryDataInfo.");
		}
		
	}
	
}
