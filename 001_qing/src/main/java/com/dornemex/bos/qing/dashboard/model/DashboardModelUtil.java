/*
 * Turns stored XML bytes or streams into dashboard models or schema ModelBooks, and loads a schema
 * from local temp file storage by file key. It also keeps a dashboard's outside-reference list in
 * the current session as JSON, and renders a reference's JSON fullPath as a readable source path.
 * The outside-reference methods work as a round trip: cacheOuterRef writes under the session key
 * held in the ReferenceMap at OUTER_REF_KEY, and getOuterRefList reads that same key. Both calls
 * must therefore get maps with the same value there.
 */
package com.dornemex.bos.qing.dashboard.model;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterPathModel;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardModelUtil {

    public static final String REF_KEY = "id";
    public static final String OUTER_REF_KEY = "outerRefKey";


    /**
     * Wraps the array in a stream and delegates, so the byte and stream overloads parse the same
     * way.
     */
    public static DashboardModel byteToDashboardModel(byte[] content) throws PersistentModelParseException {
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        return byteToDashboardModel(bais);
    }

    /**
     * Only the XML load sits inside the try, so a malformed document becomes the dashboard
     * package's PersistentModelParseException, while anything fromXml throws propagates unwrapped.
     */
    public static DashboardModel byteToDashboardModel(InputStream stream) throws PersistentModelParseException {
        DashboardModel modelBook = new DashboardModel();
        IXmlElement xmlNode;
        try {
            xmlNode = XmlUtil.loadRootElement(stream);
        } catch (Exception e) {
            throw PersistentModelParseException.createParseError(e);
        }
        modelBook.fromXml(xmlNode);
        return modelBook;
    }

    public static ModelBook byteToSchemaModel(byte[] content) throws com.dornemex.bos.qing.core.exception.PersistentModelParseException, PersistentModelTooModernException {
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        return byteToSchemaModel(bais);
    }

    /**
     * Uses the same two steps as the dashboard version but fills a ModelBook and wraps load
     * failures in the core package's PersistentModelParseException; the declared
     * PersistentModelTooModernException from fromXml passes straight through.
     */
    public static ModelBook byteToSchemaModel(InputStream stream) throws com.dornemex.bos.qing.core.exception.PersistentModelParseException, PersistentModelTooModernException {
        ModelBook modelBook = new ModelBook();
        IXmlElement xmlNode;
        try {
            xmlNode = XmlUtil.loadRootElement(stream);
        } catch (Exception e) {
            throw new com.dornemex.bos.qing.core.exception.PersistentModelParseException(e);
        }
        modelBook.fromXml(xmlNode);
        return modelBook;
    }

    /**
     * 把外引信息缓存到session中
     * @param refrenceMap
     * @param outSideRefList
     */
    public static void cacheOuterRef(ReferenceMap refrenceMap, List<OutsideReference> outSideRefList){
        // Converts the references into a list of string maps via ImportUtil, then stores that list
        // as one JSON string in the current session under the key found at OUTER_REF_KEY.
        IQingSession qingSession = QingSessionUtil.getQingSessionImpl();
        List<Map<String, String>> outSideRefMap = ImportUtil.createRefMap(outSideRefList);
        qingSession.set(refrenceMap.get(OUTER_REF_KEY), JsonUtil.encodeToString(outSideRefMap));
    }

    /**
     * 获取缓存到session中的外引信息
     * @param refrenceMap
     * @return 外引列表，未缓存时为空列表
     */
    public static List<OutsideReference> getOuterRefList(ReferenceMap refrenceMap){
       IQingSession qingSession = QingSessionUtil.getQingSessionImpl();
        String outSideRef = qingSession.get(refrenceMap.get(OUTER_REF_KEY));
        // Starts with an empty list so that a missing session entry yields an empty result rather
        // than null.
        List<OutsideReference> outSideRefList = new ArrayList<>();
        if(outSideRef != null){
            // Decodes the JSON written by cacheOuterRef back into string maps and rebuilds
            // OutsideReference objects from them.
            List<Map<String, String>> outSideRefMap = (List<Map<String,String>>)JsonUtil.decodeFromString(outSideRef,List.class);
            outSideRefList = ImportUtil.createOutSideRef(outSideRefMap,true);
        }
        return outSideRefList;
    }

    //通过fileKey获取模型中的schema
    public static ModelBook getFileModelBook(String schemaFileKey) throws com.dornemex.bos.qing.core.exception.PersistentModelParseException {
        try {
            // The file key addresses the LOCAL_TEMP area. Every failure, including a core parse
            // error or PersistentModelTooModernException from byteToSchemaModel, is rewrapped in a
            // new core PersistentModelParseException, so callers see one exception type.
            IQingFileVisitor qingFileVisitor = FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, schemaFileKey);
            return byteToSchemaModel(qingFileVisitor.getInputStream());
        }catch (Exception e){
            throw new com.dornemex.bos.qing.core.exception.PersistentModelParseException(e);
        }
    }

    /**
     * 根据引用类型把fullPath解析为小部件来源路径，解析失败时按原始fullPath处理
     * @param fullPath
     * @param refEnum
     * @return
     */
    public static String parseFullPath(String fullPath, RefTypeEnum refEnum) {
        // Starts empty, so if decoding returns null the method returns an empty string.
        String widgetSourcePath = "";
        try {
            // For the three analysis-center types the JSON holds up to four center names plus a
            // name, and each non-null center name is appended with a trailing slash; for example,
            // centerName1 A and centerName2 B, with the other two null and the name X, give A/B/X.
            if (refEnum == RefTypeEnum.qingcenter || refEnum == RefTypeEnum.qingcenter_qing || refEnum == RefTypeEnum.qingcenter_rpt) {
                QingCenterPathModel qingCenterPathModel = JsonUtil.decodeFromString(fullPath, QingCenterPathModel.class);
                if (qingCenterPathModel != null) {
                    if (qingCenterPathModel.getCenterName1() != null) {
                        widgetSourcePath += qingCenterPathModel.getCenterName1() + "/";
                    }
                    if (qingCenterPathModel.getCenterName2() != null) {
                        widgetSourcePath += qingCenterPathModel.getCenterName2() + "/";
                    }
                    if (qingCenterPathModel.getCenterName3() != null) {
                        widgetSourcePath += qingCenterPathModel.getCenterName3() + "/";
                    }
                    if (qingCenterPathModel.getCenterName4() != null) {
                        widgetSourcePath += qingCenterPathModel.getCenterName4() + "/";
                    }
                    widgetSourcePath += qingCenterPathModel.getName();
                }
            } else if (refEnum == RefTypeEnum.picture) {
                PathModel pathModel = JsonUtil.decodeFromString(fullPath, PathModel.class);
                if (pathModel != null) {
                    // Enum valueOf throws on an unknown or null namespace name, which lands in the
                    // catch below and switches to the raw fullPath fallback.
                    NameSpace imageNameSpace = NameSpace.valueOf(pathModel.getNameSpace());
                    String pathPrefix = "";
                    // Each namespace maps to a localized prefix: system gives one segment, and the
                    // other four cases give two, such as the common label followed by the
                    // uploaded-images label.
                    switch (imageNameSpace) {
                        case system:
                            pathPrefix = Messages.getMLS("preset", "预置", Messages.ProjectName.QING_THEME);
                            break;
                        case common:
                            pathPrefix = Messages.getMLS("common", "公共", Messages.ProjectName.QING_THEME)
                                    + "/" + Messages.getMLS("uploadedByUsers", "上传的图片", Messages.ProjectName.QING_THEME);
                            break;
                        case user:
                            pathPrefix = Messages.getMLS("personal", "个人", Messages.ProjectName.QING_THEME)
                                    + "/" + Messages.getMLS("uploadedByUsers", "上传的图片", Messages.ProjectName.QING_THEME);
                            break;
                        case gallery_common:
                            pathPrefix = Messages.getMLS("common", "公共", Messages.ProjectName.QING_THEME)
                                    + "/" + Messages.getMLS("downloaded", "来自云素材", Messages.ProjectName.QING_THEME);
                            break;
                        case gallery_user:
                            pathPrefix = Messages.getMLS("personal", "个人", Messages.ProjectName.QING_THEME)
                                    + "/" + Messages.getMLS("downloaded", "来自云素材", Messages.ProjectName.QING_THEME);
                            break;
                        // Namespaces not matched above keep an empty prefix, so the result begins
                        // with a slash, as in /groupName/name.
                        default:
                            break;
                    }
                    widgetSourcePath = pathPrefix + "/" + pathModel.getGroupName() + "/" + pathModel.getName();
                }

            } else {
                // Any other reference type is read as a plain PathModel and rendered as
                // groupName/name with no prefix.
                PathModel pathModel = JsonUtil.decodeFromString(fullPath, PathModel.class);
                if (pathModel != null) {
                    widgetSourcePath += pathModel.getGroupName() + "/" + pathModel.getName();
                }

            }
        } catch (Exception e) {
            // This fallback handles a fullPath that could not be decoded. If the path contains the
            // persisted user or system namespace token, the text up to and including the first
            // slash is dropped; otherwise the path is returned as is. A null fullPath leaves the
            // empty string.
            if (fullPath != null) {
                if (fullPath.contains(com.dornemex.bos.qing.common.namespace.NameSpace.user.toPersistance()) || fullPath.contains(com.dornemex.bos.qing.common.namespace.NameSpace.system.toPersistance())) {
                    // If there is no slash, indexOf gives -1 and substring(0) keeps the whole
                    // string.
                    int idx = fullPath.indexOf('/');
                    widgetSourcePath = fullPath.substring(idx + 1);
                } else {
                    widgetSourcePath = fullPath;
                }
            }

        }
        return widgetSourcePath;

    }

}
