/*
 * Serves image library requests as byte arrays, using a domain object that is created on first
 * use. getRefTimeOfImage wraps the domain result in a success response, or serialises the
 * exception. getImageFileNameByFullPath maps a full path to the stored image file and returns one
 * chunk of its bytes, starting at a given offset, behind a one-byte status flag.
 */
package com.dornemex.bos.qing.imagelibrary;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.imagelibrary.domain.QingImageLibraryDomain;
import com.dornemex.bos.qing.resource.exception.DownloadFileException;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class ImageLibraryService extends AbstractImageLibraryService {

	@Override
	protected QingImageLibraryDomain getImageLibraryDomain() {
		// Built once and kept in the inherited field; it is wired with the service's db executor,
		// transaction and context.
		if(imageLibraryDomain==null){
			imageLibraryDomain=new QingImageLibraryDomain();
	        imageLibraryDomain.setDbExcuter(dbExcuter);
	        imageLibraryDomain.setTx(tx);
	        imageLibraryDomain.setQingContext(context);
		}
		return (QingImageLibraryDomain)imageLibraryDomain;
	}


	@SuppressWarnings("unused")
    public byte[] getRefTimeOfImage(Map<String, String> params){
		String imageFileName=params.get("imageFileName");
		try {
			ResponseSuccessWrap wrap=new ResponseSuccessWrap(getImageLibraryDomain().getRefTimeOfImage(imageFileName));
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			// Any exception is turned into a serialised error response, so the caller always
			// receives bytes.
			return ResponseUtil.output(e);
		}
	}

	public byte[] getImageFileNameByFullPath(Map<String, String> params) {
		String imageFullPath=params.get("fullPath");
		// A missing or non-numeric offset throws here, before the try, so no flagged response is
		// built.
		long offset = Long.parseLong(params.get("offset"));

		QingInputStream inputStream=null;
		// Each call reads at most one 64 KiB chunk; later chunks need a larger offset.
		byte[] result = new byte[64 * 1024];
		int len = -1;
		try {
			imageFullPath = getImageLibraryDomain().fixFullPathNamespace(imageFullPath) ;
			String imagefileName=getImageLibraryDomain().getImageFileNameByFullPath(imageFullPath);
			final IQingFileVisitor exportFile=FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY,imagefileName);
			inputStream = exportFile.getInputStream();
			inputStream.seek(offset);
			len = inputStream.read(result);
			if (len == -1) {
				// At end of stream the method returns null rather than a flagged array; the
				// finally block still closes the stream.
				return null;
			}

			result = Arrays.copyOf(result, len);
		} catch (IOException e) {
			final DownloadFileException downloadFileException = new DownloadFileException(e);
			result = ResponseUtil.output(downloadFileException);
			// len is reset so the error bytes get flag 1 below.
			len = -1;
		} catch (Exception e) {
			final DownloadFileException downloadFileException = new DownloadFileException(e);
			result = ResponseUtil.output(downloadFileException);
			len = -1;
		} finally {
			CloseUtil.close(new Closeable[]{inputStream});
		}

		// 首字节标记：0 表示数据，1 表示错误或无数据
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// read returns more than zero bytes for this non-empty buffer, so flag 0 means data, e.g.
		// 1000 bytes read gives 1001 bytes returned.
		os.write(len>0?0:1);
		try {
			os.write(result);
		} catch (IOException e) {
			LogUtil.error(e.getMessage(),e);
		}

		return os.toByteArray();

	}

}
