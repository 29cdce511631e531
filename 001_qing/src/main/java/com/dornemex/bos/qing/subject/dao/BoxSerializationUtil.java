package com.dornemex.bos.qing.subject.dao;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.ModelPersistenceException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a subject's Box into the bytes stored for it and back. The stored form is the box XML in
 * UTF-8; bytes whose first byte is not '<' are an encrypted model, which this program can neither
 * open nor write.
 */
public class BoxSerializationUtil {

    /**
     * The bytes to store. With a box, its XML; the original and stored models are only checked,
     * and if either is encrypted the box is refused, since it could only be stored unencrypted.
     * Without a box, the original bytes are stored as they are (null when there is none, meaning
     * nothing to save). Both streams are read to the end and closed.
     */
    public static byte[] toBytes(Box box, InputStream originalStream, InputStream dbStream)
            throws ModelPersistenceException, EncryptedLicenseCheckException {
        byte[] original;
        byte[] stored;
        try {
            original = readAll(originalStream);
            stored = readAll(dbStream);
        } catch (IOException e) {
            throw new ModelPersistenceException(e);
        } finally {
            CloseUtil.close(originalStream);
            CloseUtil.close(dbStream);
        }
        if (box == null) {
            return original;
        }
        if (isEncrypted(original) || isEncrypted(stored)) {
            throw new EncryptedLicenseCheckException();
        }
        return XmlUtil.toByteArray(box.toXml());
    }

    /**
     * Reads a stored model; strict is passed on to Box.fromXml. The stream is closed.
     */
    public static Box toModel(InputStream in, boolean strict) throws ModelParseException,
            EncryptedLicenseCheckException {
        byte[] bytes;
        try {
            bytes = readAll(in);
        } catch (IOException e) {
            throw new ModelParseException(e);
        } finally {
            CloseUtil.close(in);
        }
        if (bytes == null || bytes.length == 0) {
            throw new ModelParseException("The subject model is empty.");
        }
        if (isEncrypted(bytes)) {
            throw new EncryptedLicenseCheckException();
        }
        IXmlElement root;
        try {
            root = XmlUtil.loadRootElement(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new ModelParseException(e);
        } catch (XmlParsingException e) {
            throw new ModelParseException(e);
        }
        Box box = new Box();
        box.fromXml(root, strict);
        return box;
    }

    /**
     * Same test as SubjectDaoImpl.saveSubjectModel: a model that does not start with '<'.
     */
    private static boolean isEncrypted(byte[] model) {
        return model != null && model.length > 0 && model[0] != '<';
    }

    /**
     * Null for a null stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
