/*
 * Holds what goes into an import/export package: the subject, dashboard, embedded-data and publish
 * objects, plus resources, an optional environment and integration sub-nodes. It converts all of
 * this to and from one "Meta" XML element and writes it into a zip stream. On export, exportToZip
 * writes package-meta.xml through toXml before any held object's exportFile runs. On import,
 * fromXml reads type and version first and passes both to every child parser. endCleanFiles then
 * asks each held object, and the resources, to clean up their files.
 */
package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.embeddeddata.EmbeddedDataObject;
import com.dornemex.bos.qing.imexport.model.integration.IntegratedType;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.LongerSquarePublishObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedPublishObject;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.imexport.model.subject.SubjectObject;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackageMeta {
	/**
	 * Written as the version attribute on every export, whatever type is set; an imported package
	 * keeps the version it was read with in the version field.
	 */
	public static final String QHF_PKG_VERSION = "20200808";
	
	private String type; //类型
	private String version; //格式版本
	/**
	 * The four lists start empty, not null, so the fromXml helpers can append at once and the
	 * export loops have something to iterate.
	 */
	private List<SubjectObject> subjectObjs = new ArrayList<SubjectObject>(10);
	private List<DashboardObject> dashboardObjs = new ArrayList<DashboardObject>(10);
	private List<EmbeddedDataObject> embeddedDataObjs = new ArrayList<EmbeddedDataObject>(10);
	private List<AbstractPublishObject> publishObjs = new ArrayList<AbstractPublishObject>(10);
	private Resources resources = new Resources();
	/**
	 * Stays null unless an Environment element is read or setEnvironment is called; in that case
	 * no Environment child is written.
	 */
	private Environment environment;
	private Integration integration = new Integration();
	
	/**
	 * Each section is added only when it has content, so an empty package yields a bare Meta
	 * element carrying just type and version.
	 */
	public IXmlElement toXml() throws IntegratedRuntimeException {
		IXmlElement metaElement = XmlUtil.createNode("Meta");
		metaElement.setAttribute("type", this.type);
		// The version attribute comes from getVersionByType, not from the version field, so
		// re-exporting an imported package stamps the current version.
		metaElement.setAttribute("version", this.getVersionByType());
		
		this.subjectObjsToElement(metaElement);
		this.dashboardObjsToElement(metaElement);
		this.embedDatasToElement(metaElement);
		this.publishObjsToElement(metaElement);
		this.resourcesToElement(metaElement);
		this.integrationToElement(metaElement);
		this.environmentToElement(metaElement);
		
		return metaElement;
	}
	
	/**
	 * Type and version must be read before the child parsers run, because each of them receives
	 * both values. The parsers append to the existing lists rather than clearing them, so calling
	 * this on an instance that already holds objects adds them again.
	 */
	public void fromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		this.type = metaElement.getAttribute("type");
		this.version = metaElement.getAttribute("version");
		
		this.subjectObjsFromXml(metaElement);
		this.dashboardObjsFromXml(metaElement);
		this.embedDatasFromXml(metaElement);
		this.publishObjsFromXml(metaElement);
		this.resourcesFromXml(metaElement);
		this.environmentFromXml(metaElement);
		this.integrationFromElement(metaElement);
	}
	
	/**
	 * The meta XML must be written first: toXml runs inside exportMetaXml, before any object's
	 * exportFile.
	 */
	public void exportToZip(ZipOutputStream zos) throws IOException, IntegratedRuntimeException {
		this.exportMetaXml(zos);
		this.exportMetaFile(zos);
	}
	
	private void exportMetaXml(ZipOutputStream zos) throws IOException, IntegratedRuntimeException {
		ZipEntry entry = new ZipEntry("package-meta.xml");
		// The entry is opened before toXml runs, so a failure during serialisation leaves an empty
		// open entry in the stream. ZipOutputStream closes this entry when the next putNextEntry
		// is called.
		zos.putNextEntry(entry);
		IXmlElement metaElement = this.toXml();
		
		XmlUtil.save(metaElement, zos);
		zos.flush();
	}

	private void exportMetaFile(ZipOutputStream zos) throws IOException {
		this.exportSubjectObjsFile(zos);
		this.exportDashboardObjsFile(zos);
		this.exportEmbeddedDatasObjsFile(zos);
		this.exportPublishObjsFile(zos);
		this.exportResourcesFile(zos);
		this.exportIntegrationsFile(zos);
	}
	
	/**
	 * Ignores type and always returns QHF_PKG_VERSION.
	 */
	private String getVersionByType() {
		return PackageMeta.QHF_PKG_VERSION;
	}

	/**
	 * A missing Subjects element simply leaves the list unchanged. Each Subject child is parsed in
	 * document order and appended.
	 */
	private void subjectObjsFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		IXmlElement subjectObjsElement = metaElement.getChild("Subjects");
		if (subjectObjsElement != null) {
			List<IXmlElement> subjectObjElements = subjectObjsElement.searchChildren("Subject");
			for (IXmlElement subjectObjElement : subjectObjElements) {
				SubjectObject subjectObj = new SubjectObject();
				subjectObj.fromXml(subjectObjElement, this.type, this.version);
				this.subjectObjs.add(subjectObj);
			}
		}
	}

	private void dashboardObjsFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		IXmlElement dashboardsElement = metaElement.getChild("Dashboards");
		if (dashboardsElement != null) {
			List<IXmlElement> dashboardObjElements = dashboardsElement.searchChildren("Dashboard");
			for (IXmlElement dashboardObjElement : dashboardObjElements) {
				DashboardObject dashboardObj = new DashboardObject();
				dashboardObj.fromXml(dashboardObjElement, this.type, this.version);
				this.dashboardObjs.add(dashboardObj);
			}
		}
	}

	private void embedDatasFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		IXmlElement embeddedDatasElement = metaElement.getChild("EmbeddedDatas");
		if (embeddedDatasElement != null) {
			List<IXmlElement> embeddedDataObjElements = embeddedDatasElement.searchChildren("EmbeddedData");
			if (embeddedDataObjElements != null) {
				for (IXmlElement embeddedDataObjElement : embeddedDataObjElements) {
					EmbeddedDataObject embeddedDataObj = new EmbeddedDataObject();
					embeddedDataObj.fromXml(embeddedDataObjElement, this.type, this.version);
					this.embeddedDataObjs.add(embeddedDataObj);
				}
			}
		}
	}

	/**
	 * Picks the concrete publish class from the sourceType attribute. Enum.valueOf throws
	 * IllegalArgumentException for an unknown name and NullPointerException when the attribute is
	 * absent, and either aborts the whole import.
	 */
	private void publishObjsFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		IXmlElement publishInfosElement = metaElement.getChild("PublishInfos");
		if (publishInfosElement != null) {
			List<IXmlElement> publishObjElements = publishInfosElement.searchChildren("Publish");
			for (IXmlElement publishObjElement : publishObjElements) {
				String sourceType = publishObjElement.getAttribute("sourceType");
				PublishSourceEnum sourceTypeEum = PublishSourceEnum.valueOf(sourceType);
				AbstractPublishObject publishObj = null;
				
				// For example, sourceType "report" maps to LongerSquarePublishObject and "bill"
				// maps to EmbeddedPublishObject. A constant matched by none of these branches
				// leaves publishObj null.
				if (PublishSourceEnum.subject == sourceTypeEum || PublishSourceEnum.report == sourceTypeEum) {
					publishObj = new LongerSquarePublishObject();
				} else if (PublishSourceEnum.dashboard == sourceTypeEum) {
					publishObj = new DsbPublishObject();
				} else if (PublishSourceEnum.bill == sourceTypeEum) {
					publishObj = new EmbeddedPublishObject();
				}
				
				// Publish elements with an unmapped source type are skipped silently rather than
				// rejected.
				if (publishObj != null) {
					publishObj.fromXml(publishObjElement, this.type, this.version);
					this.publishObjs.add(publishObj);
				}
			}
		}
	}

	/**
	 * Resources gets the whole Meta element and finds its own children, unlike the list parsers
	 * above, which locate their container element themselves.
	 */
	private void resourcesFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		this.resources.fromXml(metaElement, this.type, this.version);
	}
	
	/**
	 * A new blank Environment is built only when the element exists, so a package without one
	 * leaves the previous environment value untouched.
	 */
	private void environmentFromXml(IXmlElement metaElement) throws ModelParseException, XmlParsingException, IOException {
		IXmlElement environmentElement = metaElement.getChild("Environment");
		if (environmentElement != null) {
			this.environment = new Environment.Builder().createBlank();
			this.environment.fromXml(environmentElement, this.type, this.version);
		}
	}
	
	/**
	 * Like resources, integration parses straight from the Meta element. It is read after
	 * environment, which is the reverse of the order toXml writes them in.
	 */
	private void integrationFromElement(IXmlElement metaElement) {
		this.integration.fromXml(metaElement, this.type, this.version);
	}

	/**
	 * Skips the Subjects wrapper when the list is null or empty, so the reader's null check on
	 * getChild("Subjects") covers that case.
	 */
	private void subjectObjsToElement(IXmlElement metaElement) {
		if (this.subjectObjs != null && !this.subjectObjs.isEmpty()) {
			IXmlElement subjectsElement = XmlUtil.createNode("Subjects");
			for (SubjectObject subjectObj : this.subjectObjs) {
				IXmlElement subjectObjElement = subjectObj.toXml();
				subjectsElement.addChild(subjectObjElement);
			}
			metaElement.addChild(subjectsElement);
		}
	}
	
	private void dashboardObjsToElement(IXmlElement metaElement) {
		if (this.dashboardObjs != null && !this.dashboardObjs.isEmpty()) {
			IXmlElement dashboardsElement = XmlUtil.createNode("Dashboards");
			for (DashboardObject dashboard : this.dashboardObjs) {
				IXmlElement dashboardElement = dashboard.toXml();
				dashboardsElement.addChild(dashboardElement);
			}
			metaElement.addChild(dashboardsElement);
		}
	}
	
	
	private void embedDatasToElement(IXmlElement metaElement) {
		if (this.embeddedDataObjs != null && !this.embeddedDataObjs.isEmpty()) {
			IXmlElement embeddedDataObjsElement = XmlUtil.createNode("EmbeddedDatas");
			for (EmbeddedDataObject embeddedDataObj : this.embeddedDataObjs) {
				IXmlElement embeddedDataObjElement = embeddedDataObj.toXml();
				embeddedDataObjsElement.addChild(embeddedDataObjElement);
			}
			metaElement.addChild(embeddedDataObjsElement);
		}
	}

	private void publishObjsToElement(IXmlElement metaElement) throws IntegratedRuntimeException {
		if (this.publishObjs != null && !this.publishObjs.isEmpty()) {
			IXmlElement publishInfosElement = XmlUtil.createNode("PublishInfos");
			for (AbstractPublishObject publishObj : this.publishObjs) {
				IXmlElement publishObjElement = publishObj.toXml();
				publishInfosElement.addChild(publishObjElement);
			}
			metaElement.addChild(publishInfosElement);
		}
	}
	
	private void resourcesToElement(IXmlElement metaElement) {
		// Resources decides through hasContent whether anything is written; the field itself is
		// not null-checked here.
		if (this.resources.hasContent()) {
			IXmlElement resourcesElement = this.resources.toXml();
			metaElement.addChild(resourcesElement);
		}
	}
	
	/**
	 * Environment is appended last, after integration.
	 */
	private void environmentToElement(IXmlElement metaElement){
		if (this.environment != null) {
			metaElement.addChild(this.environment.toXml());
		}
	}
	
	private void integrationToElement(IXmlElement metaElement){
		if (this.integration.hasContent()) {
			metaElement.addChild(this.integration.toXml());
		}
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public List<SubjectObject> getSubjectObjs() {
		return subjectObjs;
	}

	public void setSubjectObjs(List<SubjectObject> subjectObjs) {
		this.subjectObjs = subjectObjs;
	}

	public List<AbstractPublishObject> getPublishObjs() {
		return publishObjs;
	}

	public void setPublishObjs(List<AbstractPublishObject> publishObjs) {
		this.publishObjs = publishObjs;
	}
	
	public List<DashboardObject> getDashboardObjs() {
		return dashboardObjs;
	}

	public void setDashboardObjs(List<DashboardObject> dashboardObjs) {
		this.dashboardObjs = dashboardObjs;
	}

	public List<EmbeddedDataObject> getEmbeddedDataObjs() {
		return embeddedDataObjs;
	}

	public void setEmbeddedDataObjs(List<EmbeddedDataObject> embeddedDataObjs) {
		this.embeddedDataObjs = embeddedDataObjs;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}
	
	public Environment getEnvironment() {
		return environment;
	}
	
	public void setEnvironment(Environment environment){
		this.environment = environment;
	}
	
	/**
	 * Delegates to Integration, keyed by IntegratedType; how a repeated type is handled depends on
	 * Integration.addSubNode.
	 */
	public void addIntegration(IntegratedType type, Integration.AbstractIntegratedSubNode subNode) {
		this.integration.addSubNode(type, subNode);
	}
	
	/**
	 * Returns whatever Integration holds for that type.
	 */
	public Integration.AbstractIntegratedSubNode getIntegration(IntegratedType type) {
		return this.integration.getSubNodes(type);
	}
	
	// 导出文件
	private void exportSubjectObjsFile(ZipOutputStream zos) throws IOException {
		// Export helpers run in the same order as the sections in toXml: subjects, dashboards,
		// embedded data, publish objects, resources, integration.
		for (SubjectObject subjectObj : this.subjectObjs) {
			subjectObj.exportFile(zos);
		}
	}
	
	private void exportDashboardObjsFile(ZipOutputStream zos) throws IOException {
		for (DashboardObject dashboardObj : this.dashboardObjs) {
			dashboardObj.exportFile(zos);
		}
	}

	/**
	 * Two sets de-duplicate within one export. hasObjExportedSchemas tracks biz tags already seen,
	 * and qsFileNames ensures each QS file name is exported once.
	 */
	private void exportEmbeddedDatasObjsFile(ZipOutputStream zos) throws IOException {
		Set<String> hasObjExportedSchemas = new HashSet<String>();
		Set<String> qsFileNames = new HashSet<String>(16);
		for (EmbeddedDataObject embeddedDataObj : this.embeddedDataObjs) {
			String bizTag = embeddedDataObj.getEmbeddedDataInfo().getBizTag();
			boolean isContainBizTag = true;
			// The first object with a given biz tag gets isContainBizTag false and every later one
			// gets true. The tag is recorded even when the object's file is skipped below.
			if (hasObjExportedSchemas.add(bizTag)) {
				// 该取数规则之前没有导出过
				isContainBizTag = false;
			}
			// Example: A(tag x, file f1), B(tag x, file f2) and C(tag y, file f1) give A exported
			// with false, B exported with true, and C not exported because f1 is already taken,
			// although tag y is now marked as seen.
			if(qsFileNames.add(embeddedDataObj.getEmbeddedDataQsInfo().getQsFileName())) {
				embeddedDataObj.exportFile(zos, isContainBizTag);
			}
		}
	}

	private void exportPublishObjsFile(ZipOutputStream zos) throws IOException {
		for (AbstractPublishObject publishObj : this.publishObjs) {
			publishObj.exportFile(zos);
		}
	}
	
	private void exportResourcesFile(ZipOutputStream zos) throws IOException {
		this.resources.exportFile(zos);
	}
	
	private void exportIntegrationsFile(ZipOutputStream zos) throws IOException {
		this.integration.exportFile(zos);
	}
	
	/**
	 * 结束清理文件
	 */
	public void endCleanFiles() {
		// The lists are null-checked here because setters can replace them. Integration is not
		// passed to cleanup.
		if (CollectionUtils.isNotEmpty(this.subjectObjs)) {
			for (SubjectObject subjectObject : this.subjectObjs) {
				subjectObject.endCleanFiles();
			}
		}
		
		if (CollectionUtils.isNotEmpty(this.dashboardObjs)) {
			for (DashboardObject dashboardObject : this.dashboardObjs) {
				dashboardObject.endCleanFiles();
			}
		}
		
		if (CollectionUtils.isNotEmpty(this.embeddedDataObjs)) {
			for (EmbeddedDataObject embeddedDataObject : this.embeddedDataObjs) {
				embeddedDataObject.endCleanFiles();
			}
		}
		
		if (CollectionUtils.isNotEmpty(this.publishObjs)) {
			for (AbstractPublishObject publishObject : this.publishObjs) {
				publishObject.endCleanFiles();
			}
		}
		
		if (this.resources != null) {
			this.resources.endCleanFiles();
		}
	}
}
