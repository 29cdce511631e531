package com.dornemex.bos.qing.common.ref;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;

import java.sql.SQLException;

/**
 * Turns the id a reference points at into the full path a user sees, and back; blank when the
 * target cannot be found.
 */
public interface ISwitchPathAndIdHandler {

    String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException;

    String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException;

    /**
     * The id of the target named by its group and name, as seen by the user.
     */
    String switchRefPathToId(String groupName, String name, String userId) throws AbstractQingIntegratedException,
            SQLException, QingImglibException;
}
