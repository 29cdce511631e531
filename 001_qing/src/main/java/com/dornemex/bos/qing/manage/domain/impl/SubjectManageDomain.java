package com.dornemex.bos.qing.manage.domain.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;
import com.dornemex.bos.qing.data.model.vo.RecentUsedSources;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.manage.domain.ThemeDomain;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.resource.exception.DownloadFileException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.subject.dao.ISubjectDao;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.subject.exception.SubjectNotFoundException;
import com.dornemex.bos.qing.util.IOUtil;

import com.dornemex.bos.qing.manage.exception.ThemeManagementException;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Management of subjects (themes of the data-modelling kind): their models, the files their
 * sources upload, the user's recently used sources and the scheduled extraction of their data.
 */
public class SubjectManageDomain extends AbstractThemeManageDomain {

    /**
     * The job type of a subject's scheduled extraction.
     */
    public static final String EXTRACT_THEME_DATA_JOB = "extractThemeData";

    private ISubjectDao subjectDao;
    private IThemeDao themeDao;

    public SubjectManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    private ISubjectDao getSubjectDao() {
        if (subjectDao == null) {
            subjectDao = new SubjectDaoImpl(dbExcuter);
        }
        return subjectDao;
    }

    private IThemeDao getThemeDao() {
        if (themeDao == null) {
            themeDao = new ThemeDaoImpl(dbExcuter);
        }
        return themeDao;
    }

    /**
     * The theme; SubjectNotFoundException when there is none.
     */
    public ThemePO checkThemeExist(String themeID) throws AbstractQingException, SQLException {
        ThemePO themePO = getThemeDao().getThemeByID(themeID);
        if (themePO == null) {
            throw new SubjectNotFoundException(Messages.getMLS(qingContext, "SubjectNotFound", "对应主题不存在或已被删除。",
                    Messages.ProjectName.QING_THEME));
        }
        return themePO;
    }

    /**
     * The model the user (or the preset user) owns; null when there is none.
     */
    public Box loadModel(String userId, String themeID) throws AbstractQingException, SQLException {
        return getSubjectDao().loadSubjectModelIncludePreset(userId, themeID);
    }

    /**
     * Stores the model of the user's own subject (as ThemeDomain checks it) in one transaction,
     * with its sources as the user's recently used ones, and keeps the subject's scheduled
     * extraction in step: a job when the model has a schedule period, none otherwise.
     */
    public Box saveModel(String themeID, Box box) throws AbstractQingException, SQLException {
        ThemePO themePO = new ThemeDomain(qingContext, dbExcuter).checkAndReturnOwnTheme(themeID);
        String userId = qingContext.getUserId();
        tx.beginRequired();
        try {
            getSubjectDao().saveSubjectModel(themeID, box, null);
            getThemeDao().updateModifyDate(userId, themeID);
            Set<String> hashCodes = new HashSet<String>();
            for (AbstractSource source : box.getSources()) {
                hashCodes.add(source.getSourceHashCode());
            }
            getSubjectDao().deleteUserRecentUsedSources(hashCodes, userId, themeID);
            getSubjectDao().saveUserRecentUsedSource(userId, box.getSources(), themeID);
            saveSchedule(themePO, box);
        } catch (AbstractQingException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
        return box;
    }

    /**
     * The job runs as the owner and, when the data depends on the user, for the extract users
     * as well.
     */
    private void saveSchedule(ThemePO themePO, Box box) throws AbstractQingException {
        String scheduleName = scheduleEngine.getScheduleName();
        if (box.getSchedule().getPeriod() == null) {
            scheduleEngine.deleteJob(qingContext, scheduleName, themePO.getThemeID());
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JobType", EXTRACT_THEME_DATA_JOB);
        params.put("themeId", themePO.getThemeID());
        params.put("userId", themePO.getUserID());
        params.put("name", themePO.getThemeName());
        params.put("pkId", themePO.getThemeID());
        AbstractJobParam jobParams = scheduleEngine.createJobParam(params);
        List<String> extractUserIds = new ArrayList<String>(4);
        extractUserIds.add(themePO.getUserID());
        if (box.getExtractConfig() != null && checkUserRelated(box)) {
            extractUserIds.addAll(box.getExtractConfig().getExtractUserIds());
        }
        scheduleEngine.saveJob(extractUserIds, qingContext.getTenantId(), scheduleName, box.getSchedule(), jobParams);
    }

    /**
     * Whether the model's data depends on who extracts it: the host's business data is read as
     * the user may view it, an uploaded file is the same for everyone.
     */
    public boolean checkUserRelated(Box box) {
        for (AbstractSource source : box.getSources()) {
            if (source instanceof BizSource) {
                return true;
            }
        }
        return false;
    }

    public RecentUsedSources loadUserRecentUsedSourceList(String userId, Sources needexcludeSources, boolean showMoreFlag)
            throws AbstractQingException, SQLException {
        return getSubjectDao().loadUserRecentUsedSourceList(userId, needexcludeSources == null ? new Sources()
                : needexcludeSources, showMoreFlag);
    }

    /**
     * The size in bytes of a file a source uploaded.
     */
    public int getFileSize(String fileUrl) throws DownloadFileException {
        InputStream in = null;
        try {
            in = openUploadedFile(fileUrl);
            return (int) IOUtil.copy(in, new OutputStream() {
                public void write(int b) {
                }

                public void write(byte[] b, int off, int len) {
                }
            });
        } catch (IOException e) {
            throw new DownloadFileException(e);
        } finally {
            close(in);
        }
    }

    /**
     * Copies a file a source uploaded to a new export file and returns its name, for the client
     * to download.
     */
    public String downloadFile(String fileUrl) throws DownloadFileException {
        IQingFileVisitor uploaded = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS, fileUrl);
        IQingFile exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
        try {
            if (uploaded == null || !uploaded.exists()) {
                throw new IOException("No uploaded file " + fileUrl);
            }
            FileFactory.copy(uploaded, exportFile, true);
        } catch (IOException e) {
            throw new DownloadFileException(e);
        }
        return exportFile.getName();
    }

    private static InputStream openUploadedFile(String fileUrl) throws IOException {
        IQingFileVisitor uploaded = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS, fileUrl);
        if (uploaded == null || !uploaded.exists()) {
            throw new IOException("No uploaded file " + fileUrl);
        }
        return uploaded.getInputStream();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Drops the records of the subject's scheduled data, adding their files (data and box files)
     * to the garbage for the caller to delete once its transaction has ended.
     */
    public void collectScheduleFileAndRecord(String themeId, List<String> garbage) throws AbstractQingIntegratedException,
            SQLException {
        garbage.addAll(getSubjectDao().findAllDataPath(themeId));
        garbage.addAll(getSubjectDao().findAllScheduleBoxFile(themeId, null));
        getSubjectDao().deleteSubjectDataByThemeId(themeId);
    }

    /**
     * Deletes the subject's model, its stored data and its files, and its scheduled extraction.
     */
    @Override
    public void deleteTheme(String userId, String themeId, boolean force)
            throws AbstractQingIntegratedException, ThemeManagementException, SQLException {
        List<String> dataPaths = getSubjectDao().findAllDataPath(themeId);
        List<String> boxFiles = getSubjectDao().findAllScheduleBoxFile(themeId, null);
        tx.beginRequired();
        try {
            getSubjectDao().deleteSubject(themeId);
            getThemeDao().deleteTheme(userId, themeId);
            if (scheduleEngine != null) {
                scheduleEngine.deleteJob(qingContext, scheduleEngine.getScheduleName(), themeId);
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (AbstractQingException e) {
            tx.markRollback();
            throw new ThemeManagementException(e);
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
        List<String> files = new ArrayList<String>(dataPaths);
        files.addAll(boxFiles);
        for (String file : files) {
            FileFactory.newFileUpdater(qingContext, QingPersistentFileType.DATAMODELING_QS, file).deleteIgnoreUserId();
        }
    }
}
