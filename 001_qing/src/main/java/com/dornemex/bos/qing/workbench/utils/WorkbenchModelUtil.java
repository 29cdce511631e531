/*
 * Parses stored XML content into either a ModelBook or a QingReferenceExt. Each method loads the
 * root element with XmlUtil and wraps any failure at that step in PersistentModelParseException.
 * It then has a fresh instance fill itself through fromXml.
 */
package com.dornemex.bos.qing.workbench.utils;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.workbench.model.QingReferenceExt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class WorkbenchModelUtil {
    public static ModelBook byteToSchemaModel(byte[] content) throws PersistentModelParseException, PersistentModelTooModernException{
        // Wraps the bytes in a stream and delegates to the stream overload, so both entry points
        // share one parsing path.
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        return byteToSchemaModel(bais);
    }

    public static ModelBook byteToSchemaModel(InputStream stream) throws PersistentModelParseException, PersistentModelTooModernException {
        ModelBook modelBook = new ModelBook();
        IXmlElement xmlNode;
        try {
            // Any exception from loading the root becomes PersistentModelParseException. fromXml
            // runs outside the try, so its errors reach the caller as declared and are not
            // wrapped.
            xmlNode = XmlUtil.loadRootElement(stream);
        } catch (Exception e) {
            throw new PersistentModelParseException(e);
        }
        modelBook.fromXml(xmlNode);
        return modelBook;
    }

    /**
     * Follows the same load-then-fromXml steps as the ModelBook path, but builds its own stream
     * and fills a QingReferenceExt instead.
     */
    public static QingReferenceExt byteToReferenceExt(byte[] content) throws AbstractQingException {
        ByteArrayInputStream stream = new ByteArrayInputStream(content);
        QingReferenceExt ext = new QingReferenceExt();
        IXmlElement xmlNode;
        try {
            xmlNode = XmlUtil.loadRootElement(stream);
        } catch (Exception e) {
            throw new PersistentModelParseException(e);
        }
        ext.fromXml(xmlNode);
        return ext;
    }
}
