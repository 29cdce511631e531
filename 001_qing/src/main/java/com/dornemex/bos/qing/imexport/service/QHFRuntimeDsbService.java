package com.dornemex.bos.qing.imexport.service;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.ImportRuntimeDsbQHFDomain;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.service.AbstractDashboardService;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the runtime requests for a published dashboard from an imported QHF package, backed by an
 * ImportRuntimeDsbQHFDomain created on first use. Each handler reads the dashboard identifier or a
 * reference tag from the parameters and asks the domain. It returns the wrapped result serialized
 * by ResponseUtil, handing any Exception to ResponseUtil.output instead. Schema saves answer
 * success without storing anything, and squareResetSchema answers with the schema exactly as
 * loadSchema returns it.
 */
public class QHFRuntimeDsbService extends AbstractDashboardService {

    private ImportRuntimeDsbQHFDomain importRuntimeDsbQHFDomain;
    
    /**
     * Creates the domain once per service instance and reuses it. The constant below is declared
     * after this accessor but is static, so the declaration order does not matter.
     */
    private ImportRuntimeDsbQHFDomain getImportRuntimeDsbQHFDomain() {
        if (importRuntimeDsbQHFDomain == null) {
            importRuntimeDsbQHFDomain = new ImportRuntimeDsbQHFDomain();
        }
        return importRuntimeDsbQHFDomain;
    }  

    private static final String DASHBOARD_UNIQUE_ID = "dashboardUniqueId";
    
    public final byte[] loadPublishedDsb(Map<String, String> params) {
        String tag = params.get(DASHBOARD_UNIQUE_ID);

        try {
            // The published dashboard is loaded by the value of the dashboardUniqueId parameter.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImportRuntimeDsbQHFDomain().loadPublishedDsb(tag));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    public byte[] refreshData(Map<String, String> params) {
        try {
            String jsonRef = params.get("ref");
            String tag = params.get(DASHBOARD_UNIQUE_ID);
            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
            String uid = referenceMap.getUid();
            // Only the uid of the decoded ReferenceMap reaches the domain, and the reply fixes
            // isFinished to true and metaChanged to false.
            String refTag = getImportRuntimeDsbQHFDomain().dsbRefRefreshData(tag, uid);
            Map<String, String> result = new HashMap<String, String>();
            result.put("tag", refTag);
            result.put("isFinished", "true");
            result.put("metaChanged", "false");
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    /**
     * 获取分析结果
     */
    @SuppressWarnings("unused")
    public byte[] squareLoadSchema(Map<String, String> params) {
        // Both load variants share loadSchema, so they return the same result for the same
        // parameters.
        return loadSchema(params);
    }

    @SuppressWarnings("unused")
    public byte[] longerLoadSchema(Map<String, String> params) {
        return loadSchema(params);
    }

    public byte[] squareSaveSchema(Map<String, String> params) {
        // Returns success without saving; the parameters are not read.
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
        return ResponseUtil.output(wrap);
    }

    public byte[] longerSaveSchema(Map<String, String> params) {
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
        return ResponseUtil.output(wrap);
    }

    public byte[] getImageSize(Map<String, String> params) {
        String imageFileName = params.get("imageFileName");
        // The domain receives the dashboard identifier first and the image file name second, the
        // reverse of the order they are read here.
        String tag = params.get(DASHBOARD_UNIQUE_ID);
        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImportRuntimeDsbQHFDomain().getImageSize(tag, imageFileName));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    private byte[] loadSchema(Map<String, String> params) {
        try {
            String jsonRef = params.get("ref");
            String tag = params.get(DASHBOARD_UNIQUE_ID);

            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
            Map<String, Object> result = new HashMap<String, Object>();
            // The ref JSON decoded above selects which referenced analysis the domain loads, and
            // the result is placed under the key model.
            ModelBook modelBook = getImportRuntimeDsbQHFDomain().loadSchema(tag, referenceMap);
            result.put("model", modelBook);

            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    public byte[] schemaManage_loadAttrs(Map<String, String> params) {
        // Here the tag parameter is a reference tag, not the dashboard identifier.
        String refTag = params.get("tag");
        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImportRuntimeDsbQHFDomain().loadRefAnalysisSchemaAttrs(refTag));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    public byte[] schemaManage_loadContent(Map<String, String> params) {
        try {
            String refTag = params.get("tag");
            // fId selects which content item of the referenced analysis schema to load.
            String id = params.get("fId");
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImportRuntimeDsbQHFDomain().loadRefAnalysisSchemaContent(refTag, id));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    public final byte[] squareResetSchema(Map<String, String> params) {
        // Reset reloads the schema through loadSchema, so it returns the same result as
        // squareLoadSchema.
        return loadSchema(params);
    }

    public byte[] runtimeKeepAlive(Map<String, String> params) {
        // Gives a fixed success reply and touches no session or domain state.
        return ResponseUtil.output(new ResponseSuccessWrap("Done!"));
    }
}
