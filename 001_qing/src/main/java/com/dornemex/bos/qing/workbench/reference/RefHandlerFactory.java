/*
 * Keeps a static registry from handler type to the constructor of an AbstractRefHandler subclass,
 * and builds new handler instances from it by reflection. A type must be registered before
 * newRefHandler is asked for it.
 */
package com.dornemex.bos.qing.workbench.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.workbench.model.RefHandlerType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class RefHandlerFactory {

    /**
     * Holds one constructor per type; registering the same type again replaces the earlier class.
     */
    private static Map<RefHandlerType, Constructor<? extends AbstractRefHandler>> map = new HashMap<>();

    public static void register(RefHandlerType type, Class<? extends AbstractRefHandler> clazz) {
        Constructor<? extends AbstractRefHandler> constructor = null;
        try {
            // The subclass needs a public constructor taking exactly these three types. Otherwise
            // the NoSuchMethodException is rethrown unchecked and nothing is registered.
            constructor = clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        map.put(type, constructor);
    }

    public static AbstractRefHandler newRefHandler(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx, RefHandlerType type) {
        Constructor<? extends AbstractRefHandler> constructor = map.get(type);
        if (constructor == null) {
            // Returns null for an unregistered type, which RefHandlerCreator turns into an
            // exception.
            return null;
        }
        try {
            // Any reflective failure, including an exception thrown inside the constructor, is
            // wrapped in a RuntimeException.
            return constructor.newInstance(qingContext, dbExcuter, tx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
