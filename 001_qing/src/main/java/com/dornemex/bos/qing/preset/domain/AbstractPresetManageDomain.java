package com.dornemex.bos.qing.preset.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.preset.dao.PresetManageDao;
import com.dornemex.bos.qing.preset.strategy.IQingPresetStrategy;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.PresetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the import of the preset packages: each package directory holds a "config.xml" whose
 * children name the packages ("fileName", "version") and the items each withdraws ("revoke");
 * a package is imported when its version is newer than the one imported before.
 */
public abstract class AbstractPresetManageDomain {

    public static final String CONFIG_FILE = "config.xml";

    protected QingContext qingContext;

    protected IDBExcuter dbExcuter;

    protected ITransactionManagement tx;

    protected IScheduleEngine scheduleEngine;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    public abstract PresetManageDao getPresetManageDao();

    public abstract boolean importPkg(String directoryName, String fileName, String type) throws AbstractQingException;

    public abstract void revokeItems(IXmlElement revokeNode, String itemType) throws SQLException, AbstractQingException;

    protected IQingPresetStrategy getPresetResourceStrategyImpl() {
        return CustomStrategyRegistrar.getStrategy(IQingPresetStrategy.class);
    }

    /**
     * Withdraws the items of each package of the directory whose version is new, then imports it
     * and records its version.
     */
    protected void parseConfig(String directoryName, String type) throws IOException, SQLException, AbstractQingException {
        Map<String, Long> versions = getPresetManageDao().getVersions(getPureDirectoryName(directoryName));
        for (IXmlElement configRoot : loadConfigXml(directoryName)) {
            for (IXmlElement packageNode : configRoot.getChildren()) {
                String fileName = packageNode.getAttribute("fileName");
                long version = Long.parseLong(packageNode.getAttribute("version"));
                if (!versions.containsKey(fileName) || versions.get(fileName) < version) {
                    PresetUtil.publishPresettingMsg(qingContext.getUserId());
                    revokeItems(packageNode, type);
                    if (importPkg(directoryName, fileName, type)) {
                        updateVersion(directoryName, versions, fileName, version);
                        versions.put(fileName, version);
                    }
                }
            }
        }
    }

    /**
     * The root of every copy of the directory's config file.
     */
    protected List<IXmlElement> loadConfigXml(String directoryName) throws IOException {
        List<IXmlElement> roots = new ArrayList<IXmlElement>();
        for (URL url : getPresetResourceStrategyImpl().getJarUrls(directoryName + CONFIG_FILE)) {
            InputStream in = url.openStream();
            try {
                roots.add(XmlUtil.loadRootElement(in));
            } catch (XmlParsingException e) {
                throw new IOException(url + " is not a config file", e);
            } finally {
                CloseUtil.close(in);
            }
        }
        return roots;
    }

    /**
     * The directory's name without its closing separator, e.g. "preset/subject/sales" for
     * "preset/subject/sales/", under which its versions are recorded.
     */
    protected String getPureDirectoryName(String directoryName) {
        return directoryName.endsWith("/") ? directoryName.substring(0, directoryName.length() - 1) : directoryName;
    }

    /**
     * Records the version of the directory's file, as a new record unless the map of versions
     * read before holds one.
     */
    protected void updateVersion(String directoryName, Map<String, Long> versions, String fileName, long version)
            throws AbstractQingIntegratedException, SQLException {
        if (versions.containsKey(fileName)) {
            getPresetManageDao().update(getPureDirectoryName(directoryName), fileName, version);
        } else {
            getPresetManageDao().insert(getPureDirectoryName(directoryName), fileName, version);
        }
    }
}
