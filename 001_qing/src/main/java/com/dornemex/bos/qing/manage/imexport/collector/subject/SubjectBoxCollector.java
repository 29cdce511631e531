/*
 * Turns one zip entry of a subject import into a Box and stores it on the subject import model.
 * collect reads the entry's bytes through ImportUtil and parses them as an XML root element. It
 * then fills a new Box from that element and sets it on the model, replacing any Box set before;
 * parse and I/O failures come out as ImportThemeException.
 */
package com.dornemex.bos.qing.manage.imexport.collector.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectImportModel;

import java.io.IOException;
import java.util.zip.ZipInputStream;

public class SubjectBoxCollector implements ICollectable {

	@Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
		// The model must be a SubjectImportModel; any other subtype fails here with a
		// ClassCastException before the entry is read.
		SubjectImportModel subjectCollectModel = (SubjectImportModel) exportThemeCollectModel;
		try {
			Box box = new Box();
			IXmlElement contentElement = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            box.fromXml(contentElement, true);
            subjectCollectModel.setBox(box);
        } catch (ModelParseException e) {
            throw new ImportThemeException(e);
        }catch (XmlParsingException e){
            throw new ImportThemeException(e);
        } catch (IOException e) {
        	throw new ImportThemeException(e);
		}
	}

}
