package com.dornemex.bos.qing.common.ref;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the id/path switches of one reference type. Besides resolving one target it moves every
 * stored reference to the target between id form and path form, through the update handlers of
 * the places that keep such references.
 */
public abstract class AbstractSwitchPathAndIdHandler implements ISwitchPathAndIdHandler {

    protected QingContext context;
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;

    protected AbstractSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.context = context;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    protected abstract RefTypeEnum getRefType();

    /**
     * The handlers of the places that keep references of this type.
     */
    protected abstract List<IUpdateRefPathAndIdHandler> getUpdateRefPathAndIdHandlers();

    /**
     * Makes the references to the id hold the path instead, e.g. before the target is deleted; an
     * empty user means the references of all users.
     */
    public void updateRefIdToPath(String refPath, String refToId, String userId) throws AbstractQingIntegratedException,
            SQLException {
        for (IUpdateRefPathAndIdHandler handler : getUpdateRefPathAndIdHandlers()) {
            handler.updateRefIdToPath(getRefType(), refPath, refToId, userId);
        }
    }

    /**
     * Makes the references to the path hold the id instead, e.g. once a target of that path
     * exists; an empty user means the references of all users.
     */
    public void updateRefPathToId(String refPath, String refId, String userId) throws AbstractQingIntegratedException,
            SQLException {
        for (IUpdateRefPathAndIdHandler handler : getUpdateRefPathAndIdHandlers()) {
            handler.updateRefPathToId(getRefType(), refPath, refId, userId);
        }
    }

    /**
     * Switches the references kept in one place between id form and path form.
     */
    public interface IUpdateRefPathAndIdHandler {

        void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId)
                throws AbstractQingIntegratedException, SQLException;

        void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId)
                throws AbstractQingIntegratedException, SQLException;
    }
}
