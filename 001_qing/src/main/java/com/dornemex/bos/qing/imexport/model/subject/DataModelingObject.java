/*
 * Describes the data-modeling part of a theme export: one model file, a set of data source file
 * names, and the database type and version of each source. toXml records them in a DataModeling
 * element, exportFile copies the model file to "model/" and each existing ds file to "ds/" in the
 * zip, and fromXml reads the names back. toXml and exportFile must get the same theme id so the
 * written file attribute matches the zip entry; endCleanFiles passes boxFileName to
 * ImExportUtil.deleteExportFile.
 */
package com.dornemex.bos.qing.imexport.model.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * 
 * <pre>
 * Description: 建模对象
 * </pre>
 */
public class DataModelingObject {
	/**
	 * On export, the source name handed to ImExportUtil.exportFile; after fromXml, the Model file
	 * attribute, such as "t1.dm".
	 */
	private String boxFileName;
	/**
	 * A Set, so each name shows up once in DsFiles and in the zip.
	 */
	private Set<String> dsFileNames;
	private List<DBInfo> dbInfos;

	public String getBoxFileName() {
		return boxFileName;
	}

	public void setBoxFileName(String boxFileName) {
		this.boxFileName = boxFileName;
	}

	public Set<String> getDsFileNames() {
		return dsFileNames;
	}

	public void setDsFileNames(Set<String> dsFileNames) {
		this.dsFileNames = dsFileNames;
	}

	public List<DBInfo> getDbInfos() {
		return dbInfos;
	}

	public void setDbInfos(List<DBInfo> dbInfos) {
		this.dbInfos = dbInfos;
	}

	public IXmlElement toXml(String themeId) {
		IXmlElement dataModelingElement = XmlUtil.createNode("DataModeling");

		IXmlElement modelElement = XmlUtil.createNode("Model");
		modelElement.setAttribute("file", getDmFileName(themeId));
		dataModelingElement.addChild(modelElement);

		if (dsFileNames != null) {
			IXmlElement dsFilesElement = XmlUtil.createNode("DsFiles");
			IXmlElement dsElement;
			for (String fileName : dsFileNames) {
				dsElement = XmlUtil.createNode("Ds");
				dsElement.setAttribute("file", fileName);
				dsFilesElement.addChild(dsElement);
			}
			dataModelingElement.addChild(dsFilesElement);
		}
		if (dbInfos != null && !dbInfos.isEmpty()) {
			IXmlElement dbInfosElement = XmlUtil.createNode("DbInfos");
			IXmlElement dbInfoElement;
			for (DBInfo dbInfo : dbInfos) {
				dbInfoElement = XmlUtil.createNode("DbInfo");
				// DbInfo elements carry source id, type and version as attributes, unlike
				// DBInfo.toXml, which writes child elements; fromXml reads these attributes
				// itself.
				dbInfoElement.setAttribute("sourceId", dbInfo.getSourceId());
				dbInfoElement.setAttribute("dbType", dbInfo.getDbType());
				dbInfoElement.setAttribute("dbVersion", dbInfo.getDbVersion());
				dbInfosElement.addChild(dbInfoElement);
			}
			dataModelingElement.addChild(dbInfosElement);
		}

		return dataModelingElement;
	}

	public void exportFile(String themeId, ZipOutputStream zos)
			throws IOException {
		exportBoxFile(themeId, zos);
		exportDSFile(zos);
	}

	/**
	 * Theme id "t1" gives "t1.dm"; toXml writes this name and exportBoxFile stores it at
	 * "model/t1.dm".
	 */
	private String getDmFileName(String themeId) {
		return themeId + ".dm";
	}

	private void exportBoxFile(String themeId, ZipOutputStream zos)
			throws IOException {
		String boxFilePath = "model/" + getDmFileName(themeId);
		ImExportUtil.exportFile(zos, boxFileName, boxFilePath);
	}

	private void exportDSFile(ZipOutputStream zos) throws IOException {
		if (dsFileNames != null) {
			for (String fileName : dsFileNames) {
				InputStream is = null;
				try {
					// Drops the last extension to get the stored file's id, e.g. "abc.xls" looks
					// up "abc" while the entry keeps the full "ds/abc.xls"; each name must contain
					// a dot, as index -1 makes substring throw.
					int index = fileName.lastIndexOf(".");
					String dsFileName = fileName.substring(0, index);
					IQingFileVisitor file = FileFactory.newFileVisitor(
							QingPersistentFileType.DATAMODELING_DS, dsFileName);
					// A file that no longer exists is skipped and gets no entry.
					if (file.exists()) {
						try {
							zos.putNextEntry(new ZipEntry("ds/" + fileName));
							is = file.getInputStream();
							IOUtil.copy(is, zos);
							zos.flush();
						} catch (ZipException e) {
							LogUtil.error("多个主题的建模引入同一份上传型的文件", e);
						}

					}
				} finally {
					// The stream is closed for every name, whether copied, skipped or failed.
					CloseUtil.close(new Closeable[]{is});
				}
			}
		}
	}

	public void fromXml(IXmlElement dataModelingElement, String type,
			String version) throws XmlParsingException, IOException,
			ModelParseException {
		IXmlElement modelElement = dataModelingElement.getChild("Model");
		// Model is read with no null check, unlike DsFiles and DbInfos, so it must be present.
		boxFileName = modelElement.getAttribute("file");

		IXmlElement dsFilesElement = dataModelingElement.getChild("DsFiles");
		if (dsFilesElement != null) {
			List<IXmlElement> dsElements = dsFilesElement.searchChildren("Ds");
			if (dsElements != null) {
				// The set and the list below each replace the current value only when their
				// element is present.
				dsFileNames = new HashSet<String>(16);
				for (IXmlElement dsElement : dsElements) {
					dsFileNames.add(dsElement.getAttribute("file"));
				}
			}
		}
		IXmlElement dbInfosElement = dataModelingElement.getChild("DbInfos");
		if (dbInfosElement != null) {
			List<IXmlElement> dbInfoElements = dbInfosElement
					.searchChildren("DbInfo");
			if (dbInfoElements != null) {
				dbInfos = new ArrayList<DBInfo>(dbInfoElements.size());
				for (IXmlElement dbInfoElement : dbInfoElements) {
					DBInfo dbInfo = new DBInfo();
					dbInfo.setSourceId(dbInfoElement.getAttribute("sourceId"));
					dbInfo.setDbVersion(dbInfoElement.getAttribute("dbVersion"));
					dbInfo.setDbType(dbInfoElement.getAttribute("dbType"));
					dbInfos.add(dbInfo);
				}
			}
		}
	}

	public void endCleanFiles() {
		ImExportUtil.deleteExportFile(boxFileName);
	}
}
