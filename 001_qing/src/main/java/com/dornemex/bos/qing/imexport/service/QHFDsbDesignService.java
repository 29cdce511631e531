package com.dornemex.bos.qing.imexport.service;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.AbstractCommonDsbDesignService;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.ImportDsbDesignQHFDomain;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the design-time dashboard requests for an imported QHF package through one
 * ImportDsbDesignQHFDomain, created on first use and kept for the service's lifetime. Handlers
 * take the dashboard identifier from the dashboardUniqueId parameter and call the domain. They
 * return the result wrapped and serialized by ResponseUtil, handing any Exception to
 * ResponseUtil.output instead. Schema saves report success without calling the domain, so nothing
 * is stored through them.
 */
public class QHFDsbDesignService extends AbstractCommonDsbDesignService {

    private ImportDsbDesignQHFDomain importDsbDesignQHFDomain;

    private static final String DASHBOARD_UNIQUE_ID = "dashboardUniqueId";

    /**
     * Lazily creates the domain once per service instance, and later calls reuse it.
     */
    private ImportDsbDesignQHFDomain getImportDsbDesignQHFDomain() {
        if (importDsbDesignQHFDomain == null) {
            importDsbDesignQHFDomain = new ImportDsbDesignQHFDomain();
        }
        return importDsbDesignQHFDomain;
    }

    @Override
    public byte[] loadModel(Map<String, String> params) {
        // The dashboard identifier is read from the dashboardUniqueId parameter, not from tag.
        String tag = params.get(DASHBOARD_UNIQUE_ID);

        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(
                    getImportDsbDesignQHFDomain().loadDsbModel(tag));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] refreshData(Map<String, String> params) {
        try {
            String jsonRef = params.get("ref");
            String tag = params.get(DASHBOARD_UNIQUE_ID);
            // The ref parameter is decoded as JSON into a ReferenceMap, and only its uid is used.
            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
			String uid = referenceMap.getUid();
            String refTag = getImportDsbDesignQHFDomain().dsbRefRefreshData(tag, uid);
            Map<String, String> result = new HashMap<String, String>();
            // The reply always reports the refresh as finished with no metadata change, and
            // carries the tag the domain returned for the refreshed reference.
            result.put("tag", refTag);
            result.put("isFinished", "true");
            result.put("metaChanged", "false");
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] runtimeKeepAlive(Map<String, String> params) {
        // Replies with a fixed success message and touches no state.
        return ResponseUtil.output(new ResponseSuccessWrap("Done!"));
    }
    /**
     * 获取分析结果
     */
    @SuppressWarnings("unused")
    public byte[] squareLoadSchema(Map<String, String> params) {
        // The square and longer variants both load the schema the same way, through loadSchema.
        return loadSchema(params);
    }
    @SuppressWarnings("unused")
    public byte[] longerLoadSchema(Map<String, String> params) {
        return loadSchema(params);
    }

    public byte[] squareSaveSchema(Map<String, String> params) {
        // Returns success without saving anything; the params are ignored.
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
        return ResponseUtil.output(wrap);
    }
    
    public byte[] longerSaveSchema(Map<String, String> params) {
        // Gives the same fixed success reply as squareSaveSchema.
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
        return ResponseUtil.output(wrap);
    }

    private byte[] loadSchema(Map<String, String> params) {
        try {
            String jsonRef = params.get("ref");
            String tag = params.get(DASHBOARD_UNIQUE_ID);

            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
            Map<String, Object> result = new HashMap<String, Object>();
            ModelBook modelBook = getImportDsbDesignQHFDomain().loadSchema(tag, referenceMap);
            // The model book is returned under the key model inside the wrapped map.
            result.put("model", modelBook);

            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    @Override
    public byte[] saveModel(Map<String, String> params) {
        return null;
    }

    @Override
    public byte[] loadAppMenuTree(Map<String, String> params) {
        return null;
    }

    @Override
    public byte[] loadAppmenuPublish(Map<String, String> params) {
        return null;
    }

    @Override
    public byte[] loadAppMenuTreeForExtreport(Map<String, String> params) {
        return null;
    }

	@Override
	public byte[] getImageSize(Map<String, String> params) {
		// The image is looked up by dashboard identifier and image file name, both passed
		// unchanged to the domain.
		String tag = params.get(DASHBOARD_UNIQUE_ID);
        String imageFileName = params.get("imageFileName");
        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImportDsbDesignQHFDomain().getImageSize(tag, imageFileName));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
	}

}
