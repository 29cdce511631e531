package com.dornemex.bos.qing.imexport.service;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.DmDynamicData;
import com.dornemex.bos.qing.data.model.designtime.ModelDecoder;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.data.model.vo.Entites;
import com.dornemex.bos.qing.data.model.vo.PreviewDataModel;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.QHFSourceDomain;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.dm.QHFSource;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.subject.AbstractSubjectModelingService;

import java.util.Map;

/**
 * Answers the data-modeling requests for imported QHF content. Each handler reads a tag from the
 * parameter map and works through a QHFDMEntityService or QHF source domain built for that call.
 * It then wraps the result in ResponseSuccessWrap and serializes it with ResponseUtil.output.
 * loadModel, saveModel and resetModel hand any Exception to ResponseUtil.output instead, while the
 * other handlers catch only AbstractQingException and pass it to the inherited exceptionHandler.
 * The inherited qingContext is handed to the calls that query data.
 */
public class AbstractQHFDMService extends AbstractSubjectModelingService {

	@Override
	public byte[] loadModel(Map<String, String> params) {
		String tag = params.get("tag");
		try {
			QHFDMEntityService service = new QHFDMEntityService(tag);
			DmDynamicData dmDynamicData = service.loadModel();
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(dmDynamicData);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] getDesigntimeDataObject(Map<String, String> params) {
		try {
			String tag = params.get("tag");
			String associateName = params.get("associateName");
			QHFSource qhfSource = new QHFSource(tag);
			AbstractDataSourceDomain<QHFSource> sourceDomain = new QHFSourceDomain();
			// The source is identified only by the tag; associateName is passed to the domain
			// unchanged.
			DesigntimeDataObject result = sourceDomain.getDesigntimeDataObject(
					qingContext, qhfSource, associateName);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
			return ResponseUtil.output(wrap);
		} catch (AbstractQingException e) {
			return exceptionHandler(e);
		}
	}
	
	public byte[] getDataCount(Map<String, String> params) {
		String tag = params.get("tag");
		String arrjsonEntity = params.get("entities");
		String jsonSources = params.get("sources");
		// Decoding runs before the try block, so malformed entity or source JSON throws to the
		// caller instead of becoming an error response.
		Entites entities = ModelDecoder.decode(arrjsonEntity, Entites.class);
		Sources sources = ModelDecoder.decode(jsonSources, Sources.class);
		QHFDMEntityService service = new QHFDMEntityService(tag);
		try {
			// The last argument is passed as null, and the count comes back as a long that is
			// wrapped as is.
			long dataCount = service.getDataCount(qingContext, entities, sources, null);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataCount);
			return ResponseUtil.output(wrap);
		} catch (AbstractQingException e) {
			return exceptionHandler(e);
		}
	}
	
	@BehaviorAssociate(behavior = true)
	public byte[] getPreviewData(Map<String, String> params) {
		String tag = params.get("tag");
		String arrjsonEntity = params.get("entities");
		String jsonSources = params.get("sources");
		// topRows must be present and numeric: for example "100" asks for 100 preview rows, while
		// a missing value makes parseInt throw outside the try block.
		int jsonRows = Integer.parseInt(params.get("topRows"));
		Entites entities = ModelDecoder.decode(arrjsonEntity, Entites.class);
		Sources sources = ModelDecoder.decode(jsonSources, Sources.class);

		QHFDMEntityService service = new QHFDMEntityService(tag);
		try {
			PreviewDataModel result = service.getPreviewData(
					qingContext, jsonRows, entities, sources, null);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
			return ResponseUtil.output(wrap);
		} catch (AbstractQingException e) {
			return exceptionHandler(e);
		}
	}

	@Override
	@BehaviorAssociate(behavior = true)
	public byte[] saveModel(Map<String, String> params) {
		// The model JSON is decoded outside the try, so only failures from the entity service are
		// caught here.
		Box boxModel = ModelDecoder.decode(
				params.get("model"), Box.class);
		String tag = params.get("tag");

		try {
			QHFDMEntityService service = new QHFDMEntityService(tag);
			Box box = service.saveModel(boxModel);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(box);
			// The wrapped response goes to the inherited interestInBehavior with 0 and null
			// arguments before it is serialized; resetModel does the same.
			interestInBehavior(wrap, 0l, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@BehaviorAssociate(behavior = true)
	public byte[] resetModel(Map<String, String> params) {
		String tag = params.get("tag");

		try {
			QHFDMEntityService service = new QHFDMEntityService(tag);
			// The reset result is returned in the same DmDynamicData form as loadModel returns.
			DmDynamicData dmDynamicData = service.resetModel();
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(dmDynamicData);
			interestInBehavior(wrap, 0l, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
}
