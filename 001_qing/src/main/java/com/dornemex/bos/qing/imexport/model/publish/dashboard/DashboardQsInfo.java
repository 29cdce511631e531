package com.dornemex.bos.qing.imexport.model.publish.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.imexport.model.QsInfo;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DashboardQsInfo extends QsInfo {
	/**
	 * Subject entries are maps with keys file, refUid, extractTimestamp and entityName; entries
	 * built by fromXml also hold sourceType.
	 */
	private List<Map<String, String>> subjectQsList;
	/**
	 * Bill entries use the same keys without entityName; fromXml puts here every Qs element whose
	 * sourceType is not "subject", a missing one included.
	 */
	private List<Map<String, String>> billQsList;

	private static final String SUBJECT = "subject";
	private static final String BILL = "bill";

	/**
	 * Both lists start empty rather than null, so a fresh instance can be written, exported or
	 * read into at once.
	 */
	public DashboardQsInfo() {
		this.subjectQsList = new ArrayList<Map<String, String>>(10);
		this.billQsList = new ArrayList<Map<String, String>>(10);
	}

	public List<Map<String, String>> getSubjectQsList() {
		return subjectQsList;
	}

	public void setSubjectQsList(List<Map<String, String>> subjectQsList) {
		this.subjectQsList = subjectQsList;
	}

	public List<Map<String, String>> getBillQsList() {
		return billQsList;
	}

	public void setBillQsList(List<Map<String, String>> billQsList) {
		this.billQsList = billQsList;
	}

	@Override
	public IXmlElement toXml() {
		// Qs children are appended to the element built by the parent class, subjects first and
		// then bills.
		IXmlElement qsInfoElement = super.toXml();

		// 主题数据集的信息
		for (Map<String, String> qs : subjectQsList) {
			IXmlElement qsElement = XmlUtil.createNode("Qs");
			qsElement.setAttribute("entityName",
					qs.get("entityName"));
			// The stored name has no suffix; ".qs" is added here to match the entry exportQsFile
			// writes, e.g. file "a1" becomes "a1.qs" here and "qs/a1.qs" in the zip.
			qsElement.setAttribute("file",
					qs.get("file") + ".qs");
			qsElement.setAttribute("refUid",
					qs.get("refUid"));
			qsElement.setAttribute("extractTimestamp",
					qs.get("extractTimestamp"));
			qsElement.setAttribute("sourceType", SUBJECT);
			qsInfoElement.addChild(qsElement);
		}

		// 单据的信息
		for (Map<String, String> qs : billQsList) {
			IXmlElement qsElement = XmlUtil.createNode("Qs");

			qsElement.setAttribute("file",
					qs.get("file") + ".qs");
			qsElement.setAttribute("refUid",
					qs.get("refUid"));
			qsElement.setAttribute("extractTimestamp",
					qs.get("extractTimestamp"));
			qsElement.setAttribute("sourceType", BILL);
			qsInfoElement.addChild(qsElement);
		}
		return qsInfoElement;
	}

	public void fromXml(IXmlElement qsInfoElement, String type, String version) {
		super.fromXml(qsInfoElement);

		List<IXmlElement> elementList = qsInfoElement
				.searchChildren("Qs");
		for (IXmlElement element : elementList) {
			String sourceType = element.getAttribute("sourceType");
			// Each element adds a new map to the current lists; existing entries are kept, not
			// replaced.
			Map<String, String> qs = new HashMap<String, String>(4);
			qs.put("sourceType", sourceType);
			qs.put("file",
					element.getAttribute("file"));
			qs.put("refUid",
					element.getAttribute("refUid"));
			qs.put("extractTimestamp",
					element.getAttribute("extractTimestamp"));
			// Only "subject" adds entityName; any other value, null included, is read as a bill.
			if (SUBJECT.equals(sourceType)) {
				qs.put("entityName",
						element.getAttribute("entityName"));
				subjectQsList.add(qs);
			} else {
				billQsList.add(qs);
			}
		}
	}

	@Override
	public void exportFile(ZipOutputStream zos) throws IOException {
		// Parent content is written first, then subject qs files with DATAMODELING_QS as the
		// fallback type, then bill qs files with EMBEDDED_PUB_QS.
		super.exportFile(zos);
		// 导出主题的qs数据
		exportQsFile(zos, subjectQsList,
				QingPersistentFileType.DATAMODELING_QS);
		// 导出电子单据的qs数据
		exportQsFile(zos, billQsList, QingPersistentFileType.EMBEDDED_PUB_QS);
	}

	private void exportQsFile(ZipOutputStream zos,
			List<Map<String, String>> qsList,
			QingPersistentFileType fileType) throws IOException {
		// Several entries may share one file, and the set writes each file once, since
		// ZipOutputStream rejects a second entry with the same name; entry order follows the set,
		// not the list.
		Set<String> fileNameSet = new HashSet<String>(10);
		for (Map<String, String> qs : qsList) {
			fileNameSet.add(qs.get("file"));
		}

		for (String fileName : fileNameSet) {
			QingInputStream is = null;
			try {
				// 先从发布过程区寻找，在寻找发布区域
				IQingFileVisitor qingFileVisitor = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, fileName);
				if (!qingFileVisitor.exists()) {
					qingFileVisitor = FileFactory.newFileVisitor(fileType, fileName);
				}

				// 打包qs文件
				String boxFilePath = "qs/" + fileName + ".qs";
				// putNextEntry closes any entry still open, so each file's bytes land in their own
				// entry.
				zos.putNextEntry(new ZipEntry(boxFilePath));
				is = qingFileVisitor.getInputStream();
				IOUtil.copy(is, zos);
				zos.flush();
			} finally {
				// Runs on success and on failure, so a file's source stream is closed before the
				// next file is opened.
				CloseUtil.close(new Closeable[]{is});
			}
		}
	}
}
