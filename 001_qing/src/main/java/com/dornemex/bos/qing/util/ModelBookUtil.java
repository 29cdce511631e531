/*
 * Turns stored model XML, from a byte array or a file, into a ModelBook and turns a ModelBook back
 * into bytes. Both readers parse the root element, fill a new ModelBook with fromXml and then run
 * fixHistoryErrorMetaTable. Every book they return has therefore had view items cleared on tables
 * without sub-views. toByte only serializes and applies no such correction.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.meta.Meta;
import com.dornemex.bos.qing.core.model.meta.MetaTable;
import com.dornemex.bos.qing.core.model.meta.view.MetaTableSubView;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ModelBookUtil {
	/**
	 * 从byte读取modelbook
	 * @param content
	 * @throws PersistentModelTooModernException 
	 * @throws PersistentModelParseException 
	 * @throws XmlParsingException 
	 * @throws IOException 
	 */
	
	public static ModelBook fromByte(byte[] content) throws PersistentModelParseException, PersistentModelTooModernException, XmlParsingException, IOException {
		// A null array makes the ByteArrayInputStream constructor throw NullPointerException
		// before any parsing.
		ByteArrayInputStream bais = new ByteArrayInputStream(content);
		IXmlElement xmlNode = XmlUtil.loadRootElement(bais);
		ModelBook modelBook = new ModelBook();
		modelBook.fromXml(xmlNode);
		fixHistoryErrorMetaTable(modelBook);
		return modelBook;
	}
	
	
	/**
	 * 将ModelBook转为byte[]
	 * @param modelBook
	 */
	public static byte[] toByte(ModelBook modelBook) {
		IXmlElement xml = modelBook.toXml();
		return XmlUtil.toByteArray(xml);
	}
	
	
	/**
	 * Model文件读取成ModelBook
	 * @param qingFileType
	 * @param fileName
	 * @return
	 * @throws PersistentModelParseException
	 * @throws PersistentModelTooModernException
	 * @throws IOException
	 * @throws XmlParsingException 
	 */
	public static ModelBook fromFile(AbstractQingFileType qingFileType, String fileName) throws PersistentModelParseException, PersistentModelTooModernException, IOException, XmlParsingException {
		IXmlElement contentElement = null;
		IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(qingFileType, fileName);
		InputStream inputStream = null;
		// The stream is closed in finally before the model is built, so the file is released even
		// when XML loading throws. ModelBook parsing then works only on the in-memory element.
		try {
			inputStream = fileVisitor.getInputStream();
			contentElement = XmlUtil.loadRootElement(inputStream);
		} finally {
			CloseUtil.close(inputStream);
		}
		ModelBook modelBook = new ModelBook();
		modelBook.fromXml(contentElement);
		fixHistoryErrorMetaTable(modelBook);
		return modelBook;
	}
	
	/**
	 * 订正历史数据中ViewItems列表错误的问题
	 */
	public static void fixHistoryErrorMetaTable(ModelBook modelBook){
		// A book without meta is left unchanged.
		Meta meta = modelBook.getMeta();
		if(null == meta){
			return;
		}
		List<MetaTable> metaTables = meta.getTables();
		for(MetaTable metaTable:metaTables){
			List<MetaTableSubView> subViews = metaTable.getSubViews();
			//无子表格数据时，viewitems是普通的列字段
			if(subViews != null && !subViews.isEmpty()) {
				continue;
			}
			// Example: a table with sub-views [a, b] keeps its view items, while a table whose
			// sub-view list is null or empty has its view items set to null.
			metaTable.setViewItems(null);
		}
	}
	
}
