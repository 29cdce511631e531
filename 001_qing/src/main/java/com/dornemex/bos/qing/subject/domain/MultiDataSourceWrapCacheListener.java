/*
 * Feeds cache notifications from MultiDataSourceWrap into a MultiFileDataSource: the names of the
 * data files behind the cached entities are recorded on that source, which is then set as the
 * session's cache. The session is captured once, when the listener is built, so it must be
 * constructed in the session that will use the cache.
 */
package com.dornemex.bos.qing.subject.domain;

import com.dornemex.bos.qing.common.cache.MultiFileDataSource;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiDataSourceWrapCacheListener implements MultiDataSourceWrap.CacheListener 
{
	
	private MultiFileDataSource multiFileDataSource;
	private IQingSession qingSession;
	
	public MultiDataSourceWrapCacheListener(MultiFileDataSource multiFileDataSource)
	{
		this.multiFileDataSource = multiFileDataSource;
		this.qingSession = QingSessionUtil.getQingSessionImpl();
	}
	
	@Override
	public void addCache(Set<String> cachedEntityNames, IDataSourceVisitor orgDataSourceVisitor, IQingFile... dataFiles) 
	{
		// The capacity of 3 only presizes the list; any number of files works, and none yields an
		// empty name array.
		List<String> dataFileNames = new ArrayList<String>(3);
		for(IQingFile qsFile:dataFiles)
		{
			dataFileNames.add(qsFile.getName());
		}
		this.multiFileDataSource.addCacheJoinDataFiles(cachedEntityNames, dataFileNames.toArray(new String[]{}));
		this.qingSession.setCache(multiFileDataSource);
	}
}
