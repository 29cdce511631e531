/*
 * Supplies the design-time dashboard of an imported package to the inherited loading code. The two
 * overrides return the model file name and the reference objects of the package's first dashboard
 * object. loadDsbModel passes the tag straight to the inherited loadDashboardModel.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.domain;

import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The design-time view of the dashboard an imported package holds (its first dashboard).
 */
public class ImportDsbDesignQHFDomain extends AbstractQHFDsbDomain {

    public DashboardModel loadDsbModel(String tag) throws ImportException {
        return loadDashboardModel(tag);
    }

    /**
     * Takes index 0 of the package's dashboard list, so any further dashboards are ignored. An
     * empty list raises an ImportException with a readable message instead of an
     * IndexOutOfBoundsException.
     */
    private static DashboardObject getDashboardObject(PackageMeta packageMeta) throws ImportException {
        if (packageMeta.getDashboardObjs().isEmpty()) {
            throw new ImportException("no dashboard in the package");
        }
        return packageMeta.getDashboardObjs().get(0);
    }

    @Override
    protected String getDsbModelFileName(PackageMeta packageMeta) throws ImportException {
        return getDashboardObject(packageMeta).getDsbModelFileName();
    }

    @Override
    protected List<DsbRefObject> getDsbRefObjects(PackageMeta packageMeta) throws ImportException {
        List<DsbRefObject> dsbRefObjs = getDashboardObject(packageMeta).getDsbRefObjs();
        // A dashboard with no reference list yields a new empty list, so callers can iterate the
        // result without a null check.
        return dsbRefObjs == null ? new ArrayList<DsbRefObject>() : dsbRefObjs;
    }
}
