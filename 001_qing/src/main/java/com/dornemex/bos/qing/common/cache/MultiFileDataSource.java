/*
 * Extends the cached data source with a box model and the data files extracted for it. The box is
 * held in memory only. For serialization, toJson writes the box's XML to a DS_CACHE temp file, and
 * that file's name marks the JSON as a box-based source; getBoxModel reloads the box lazily after
 * decoding. Data files come as single files keyed by an alias or entity number, plus joined file
 * groups keyed by a set of entity keys. getDataFileVisitorMaps turns both kinds into QS file
 * visitors once and caches them.
 */
package com.dornemex.bos.qing.common.cache;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.ListSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiFileDataSource extends AbstractDataSource {

    private static final long serialVersionUID = -8133653327459475013L;

    private String boxXMLModelFile;

    /**
     * Transient; getBoxModel rebuilds it from boxXMLModelFile after decoding.
     */
    private transient Box box;

    // key: alias或其他label，既可以是entityNumber，也可以是aliasName；value：data file name
    private Map<String, String> dataFiles;
    /**
     * 缓存已关联的数据文件
     */
    private List<CacheJoinDataFile> cacheJoinDataFiles;


    /**
     * Each subclass supplies its own id; the report subclass returns null.
     */
    public abstract String getBoxId();

    /**
     * Returns the cached box, or null when there is neither a box nor a model file. Otherwise it
     * parses the file into a new Box and caches it. Read or parse errors are logged, and the Box
     * created before parsing is still cached and returned.
     */
    public Box getBoxModel() {
        if (box != null) {
            return box;
        }
        if (boxXMLModelFile == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            box = new Box();
            IQingFileVisitor qingFile = FileFactory.newFileVisitor(QingTempFileType.DS_CACHE, boxXMLModelFile);
            inputStream = qingFile.getInputStream();
            IXmlElement element = XmlUtil.loadRootElement(inputStream);
            box.fromXml(element, true);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        } finally {
            CloseUtil.close(inputStream);
        }
        return box;
    }

    /**
     * Prefers the text of the saved model file and falls back to serializing the in-memory box, so
     * a source never written to JSON can still be compared. Returns null when neither exists.
     */
    private String getBoxXMLModel() {
        String boxXMLModel = null;
        if (boxXMLModelFile != null) {
            InputStream inputStream = null;
            try {
                boxXMLModel = new String(FileFactory.getFileContent(QingTempFileType.DS_CACHE, boxXMLModelFile),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                LogUtil.error(e.getMessage(), e);
            } finally {
                CloseUtil.close(inputStream);
            }
        }
        if (box != null && boxXMLModel == null) {
            boxXMLModel = new String(XmlUtil.toByteArray(box.toXml()), StandardCharsets.UTF_8);
        }
        return boxXMLModel;
    }

    /**
     * Raises the direct-mode flag when any entity has a direct model. It never clears the flag,
     * and box must be non-null.
     */
    public void setBox(Box box) {
        this.box = box;
        List<AbstractEntity> abstractEntities = box.getEntities();
        for (AbstractEntity abstractEntity : abstractEntities) {
            if (abstractEntity.hasDirectModel()) {
                setHasDirectModeTable(true);
                break;
            }
        }
    }

    public void setDataFiles(Map<String, String> dataFiles) {
        this.dataFiles = dataFiles;
    }

    public Map<String, String> getDataFiles() {
        return dataFiles;
    }

    @Override
    public String toJson() {
        // The model file is written once, and later calls reuse its name even if setBox has
        // replaced the box. The box must be set at that point, because its XML is produced inside
        // the write callback.
        if (boxXMLModelFile == null) {
            IQingFile qingFile = FileFactory.newTempFile(QingTempFileType.DS_CACHE);
            try {
                qingFile.write(new IWriteCall() {
                    @Override
                    public void call(OutputStream outputStream) throws IOException {
                        XmlUtil.save(box.toXml(), outputStream);
                    }
                }, true);
                boxXMLModelFile = qingFile.getName();
            } catch (IOException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        // The base then writes the trace-span file and encodes everything, now including
        // boxXMLModelFile.
        return super.toJson();
    }


    /**
     * 保存自助缓存合并后的数据文件名
     *
     * @param key   多个数据文件的实体key
     * @param names 多个从数据文件的文件名
     */
    public void addCacheJoinDataFiles(Set<String> key, String[] names) {
        // Each call appends an entry, even for a key set that was already added.
        if (cacheJoinDataFiles == null) {
            cacheJoinDataFiles = new LinkedList<CacheJoinDataFile>();
        }
        CacheJoinDataFile cacheJoinDataFile = new CacheJoinDataFile();
        cacheJoinDataFile.setKeys(key);
        for (String name : names) {
            cacheJoinDataFile.addFileName(name);
        }

        cacheJoinDataFiles.add(cacheJoinDataFile);
    }

    /**
     * Builds a new map on each call, or returns an empty immutable map when nothing was added. If
     * two entries share the key set {a,b}, the later entry's file names win.
     */
    public Map<Set<String>, String[]> getCacheJoinDataFiles() {
        Map<Set<String>, String[]> cacheJoinDataFilesMap = Collections.emptyMap();
        if (cacheJoinDataFiles != null) {
            cacheJoinDataFilesMap = new HashMap<Set<String>, String[]>(cacheJoinDataFiles.size());
            for (CacheJoinDataFile cacheJoinDataFile : cacheJoinDataFiles) {
                cacheJoinDataFilesMap.put(cacheJoinDataFile.getKeys(), cacheJoinDataFile.getNames());
            }
        }
        return cacheJoinDataFilesMap;
    }


    /**
     * 仅仅对比架构，采用字符串比较的方式，可能并不准确。
     */
    @Override
    public boolean isMetaChanged(AbstractDataSource dataSource) throws AbstractDataSourceException {
        // A source of another kind always counts as changed. When both sides have model text,
        // changed means the two XML strings differ.
        if (!(dataSource instanceof MultiFileDataSource)) {
            return true;
        }

        MultiFileDataSource multiFileDataSource = (MultiFileDataSource) dataSource;

        String boxXMLModel = getBoxXMLModel();
        String otherBoxXMLModel = multiFileDataSource.getBoxXMLModel();
        if (boxXMLModel == null && otherBoxXMLModel == null) {
            return true;
        }
        if (boxXMLModel != null && otherBoxXMLModel != null) {
            return !boxXMLModel.equals(otherBoxXMLModel);
        }
        return false;
    }


    /**
     * Transient cache that getDataFileVisitorMaps builds once; it is not rebuilt when data files
     * or joined files change later.
     */
    private transient Map<Set<String>, AbstractSingleDataSourceVisitor> dataSourcesMap;

    // 它的作用，类似是根据缓存构造出来这么一个DataSource
    public Map<Set<String>, AbstractSingleDataSourceVisitor> getDataFileVisitorMaps()
            throws AbstractDataSourceException {
        // dataFiles must be set before the first call. Single files become one-key entries: {"a":
        // "f1"} gives [a] -> a visitor of f1. A joined entry [a,b] -> ["f2","f3"] gives a list
        // visitor over f2 and f3, while a joined entry with a single name gets a plain visitor.
        // Joined entries are added last, so one whose key set equals a single file's key replaces
        // that entry.
        if (dataSourcesMap == null) {
            dataSourcesMap = new HashMap<Set<String>, AbstractSingleDataSourceVisitor>(16);

            Map<String, String> dataFiles = getDataFiles();
            for (Map.Entry<String, String> dataFilesEntry : dataFiles.entrySet()) {
                String filePath = dataFilesEntry.getValue();
                IQingFileVisitor dataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, filePath);
                Set<String> key = new HashSet<String>();
                key.add(dataFilesEntry.getKey());
                dataSourcesMap.put(key, new QSDataSourceVisitor(dataFile));
            }

            Map<Set<String>, String[]> cacheJoinDataFiles = getCacheJoinDataFiles();
            for (Map.Entry<Set<String>, String[]> cacheJoinDataFileEntry : cacheJoinDataFiles.entrySet()) {
                String[] fileNames = cacheJoinDataFileEntry.getValue();
                if (fileNames.length == 1) {
                    IQingFileVisitor dataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, fileNames[0]);
                    dataSourcesMap.put(cacheJoinDataFileEntry.getKey(), new QSDataSourceVisitor(dataFile));
                } else {
                    List<AbstractSingleDataSourceVisitor> visitors = new ArrayList<AbstractSingleDataSourceVisitor>(3);
                    for (String qsFileName : fileNames) {
                        IQingFileVisitor dataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, qsFileName);
                        visitors.add(new QSDataSourceVisitor(dataFile));
                    }
                    ListSingleDataSourceVisitor multiDataSourceVisitor = new ListSingleDataSourceVisitor(visitors);
                    dataSourcesMap.put(cacheJoinDataFileEntry.getKey(), multiDataSourceVisitor);
                }
            }
        }
        return dataSourcesMap;
    }



}
