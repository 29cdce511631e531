/*
 * Static helpers shared by the import collectors. They provide a per-thread cache map, read the
 * current zip entry into memory, convert outside references to and from string maps, and add a
 * namespace to paths. The cache lives in a ThreadLocal, so each thread sees its own map until
 * clearImportCache drops it.
 */
package com.dornemex.bos.qing.manage.imexport.collector.util;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class ImportUtil {
	private static ThreadLocal<Map<String, Object>> IMPORT_CACHEMAP_THREADLOCAL = new ThreadLocal<Map<String,Object>>(); 

	/**
	 * Returns the cached value for the key, or stores defaultVaule under it and returns it.
	 * Presence is checked with containsKey, so a key stored with null returns null, not the new
	 * default.
	 */
	public static Object getImportCache(String cacheKey, Object defaultVaule){
		Map<String, Object> cacheMap = IMPORT_CACHEMAP_THREADLOCAL.get();
		if(cacheMap == null){
			cacheMap = new HashMap<String, Object>();
			IMPORT_CACHEMAP_THREADLOCAL.set(cacheMap);
		}
		
		if(cacheMap.containsKey(cacheKey)){
			return cacheMap.get(cacheKey);
		}
		cacheMap.put(cacheKey, defaultVaule);
		return defaultVaule;
	}
	
	/**
	 * Removes the current thread's whole map; without this call the map and its values stay
	 * attached to the thread.
	 */
	public static void clearImportCache(){
		IMPORT_CACHEMAP_THREADLOCAL.remove();
	}

	public static ByteArrayInputStream getInputStreamFromZipInputStream(ZipInputStream zipInputStream) throws IOException {
		return new ByteArrayInputStream(getBytesFromZipInputStream(zipInputStream));
	}
	
	public static byte[] getBytesFromZipInputStream(ZipInputStream zipInputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// ZipInputStream.read returns -1 at the end of the current entry, so this copies just that
		// entry into memory, whatever its size.
		while ((len = zipInputStream.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		return baos.toByteArray();
	}
	
	public static List<Map<String, String>> createRefMap(List<OutsideReference> outSideRef){
		// Each reference becomes a map with the keys uid, refType, refToId and fullPath, and
		// createOutSideRef reads the same keys back.
		List<Map<String, String>> refInfo = new ArrayList<Map<String,String>>(outSideRef.size());
		for(int i = 0, c = outSideRef.size(); i < c; i++){
			OutsideReference refItem = outSideRef.get(i);
			Map<String, String> item = new HashMap<String, String>();
			item.put("uid", refItem.getUid());
			item.put("refType", refItem.getRefType());
			item.put("refToId", refItem.getRefToId());
			item.put("fullPath", refItem.getRefToFullPath());
			refInfo.add(item);
		}
		return refInfo;
	}
	
	public static List<OutsideReference> createOutSideRef(List<Map<String, String>> refInfo, boolean addRefToId){
		List<OutsideReference> outSideRefList = new ArrayList<OutsideReference>(refInfo.size());
		for(int i = 0, c = refInfo.size(); i < c; i++){
			Map<String, String> refItem = refInfo.get(i);
			OutsideReference outSideRef = new OutsideReference();
			outSideRef.setUid(refItem.get("uid"));
			outSideRef.setRefType(refItem.get("refType"));
			// With addRefToId false, the map's refToId is not set on the new reference.
			if(addRefToId){
				outSideRef.setRefToId(refItem.get("refToId"));
			}
			outSideRef.setRefToFullPath(refItem.get("fullPath"));
			outSideRefList.add(outSideRef);
		}
		return outSideRefList;
	}
	
	/**
	 * 路径中不含任何已知命名空间时，补上用户命名空间前缀
	 */
	public static String getFullPathWithNameSpace(String fullPath){
		// The checks use contains, so a known namespace anywhere in the path, not only at its
		// start, leaves the path unchanged.
		if(fullPath.contains(NameSpace.user.toPersistance())){
			return fullPath;
		}
		if(fullPath.contains(NameSpace.system.toPersistance())){
			return fullPath;
		}
		if(fullPath.contains(com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace.common.toPersistance())){
			return fullPath;
		}
		if(fullPath.contains(com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace.gallery_user.toPersistance())){
			return fullPath;
		}
		if(fullPath.contains(com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace.gallery_common.toPersistance())){
			return fullPath;
		}
		return NameSpace.user.toPersistance() + "/" + fullPath;
	}
	
	public static String getNameSpaceCode(String nameSpace){
		// Drops the first and last character and looks up the rest by name, so the input needs at
		// least two characters.
		return NameSpace.valueOf(nameSpace.substring(1, nameSpace.length()-1)).getCode();
	}
	
	
}
