/*
 * Moves export cube data between streams, byte arrays, XML and temporary files.
 * getBoxStreamByFileName opens a stored file through a file visitor. cacheBoxStream,
 * getCacheBoxStream and clearBoxFileCache share one BoxFileNameCache entry: the first writes the
 * stream to an EXPORT temp file and records its name, the second reads that file back fully into
 * memory, and the third deletes it. The read and clear calls do nothing useful until a cache entry
 * with a file name exists.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.cache.BoxFileNameCache;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BoxUtil {
	
	/**
	 * 打包时通过文件名获取文件
	 * @param filename 文件名
	 * @param fileType 文件类型
	 * @throws IOException 
	 */
	public static InputStream getBoxStreamByFileName(String filename ,AbstractQingFileType fileType) throws IOException {
		// A null visitor means no stream, so the method returns null instead of throwing. The
		// returned stream is not closed here, so the caller must close it.
		IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(fileType, filename);
		if(fileVisitor == null){
			return null;
		}
		try {
			return fileVisitor.getInputStream();
		} catch (IOException e) {
			LogUtil.error("BoxUtil.getBoxBytesByFileName error:", e);
			throw new IOException(e);
		}
	}

	/**
	 * Reads the whole stream into one array in chunks of up to 10240 bytes. For example, a
	 * 25000-byte stream could arrive as 10240 + 10240 + 4520. The stream is closed in every case,
	 * including on failure, and a null stream gives null.
	 */
	private static byte[] parseInputStream2Byte(InputStream inputStream) throws IOException {
		if (null == inputStream) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		int n = 0;
		try {
			while (-1 != (n = inputStream.read(buffer))) {
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		} catch (IOException e) {
			LogUtil.error("BoxUtil.parseInputStream2Byte error:", e);
			throw new IOException(e);
		} finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * 将字节数组转为输入流
	 * 
	 * @param bytes
	 * @return
	 */
	public static InputStream parseByteToInputStream(byte bytes[]) {
		if(bytes == null){
			return null;
		}
		return new ByteArrayInputStream(bytes);
	}
	
	/**
	 * 将IXmlElement转为字节数组byte[]
	 * 
	 * @param xml
	 * @return
	 * @throws IOException 
	 */
	public static byte[] parseXml2Byte(IXmlElement xml) throws IOException {
		if (xml == null) {
			return null;
		}
		
		return XmlUtil.toByteArray(xml);
	}
	
	/**
	 * 保存立方体文件到临时文件并缓存文件名
	 * @param boxStream
	 */
	public static void cacheBoxStream(InputStream boxStream){
		// A failed write is only logged. The temp file name is cached only when the write
		// succeeded.
		BoxFileNameCache boxFileNameCache = new BoxFileNameCache();
		IQingFile qingTempFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		try {
			qingTempFile.write(new CopyWriteCall(boxStream, false), true);
		} catch (IOException e) {
			LogUtil.error("BoxUtil.cacheBoxStream error:", e);
			return;
		}
		boxFileNameCache.setFilename(qingTempFile.getName());
		BoxFileNameCache.setCache(boxFileNameCache);
	}
	
	/**
	 * 获取缓存的立方体文件
	 * @return
	 */
	public static InputStream getCacheBoxStream(){
		BoxFileNameCache boxFileNameCache = BoxFileNameCache.getCache();
		if(boxFileNameCache != null){
			String filename = boxFileNameCache.getFilename();
			if(filename != null){
				try {
					// The whole temp file is loaded into memory and wrapped. An I/O failure is
					// logged and the method falls through to return null, the same as when nothing
					// is cached.
					return parseByteToInputStream(FileFactory.getFileContent(QingTempFileType.EXPORT, filename));
				} catch (IOException e) {
					LogUtil.error("BoxUtil.getCacheBoxStream error:", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 清除立方体文件缓存
	 */
	public static void clearBoxFileCache(){
		BoxFileNameCache boxFileNameCache = BoxFileNameCache.getCache();
		if(boxFileNameCache != null){
			FileFactory.clearTempFile(QingTempFileType.EXPORT, boxFileNameCache.getFilename());
		}
	}
}
