/*
 * Keeps a static registry that maps each publish source type to a generator class, and creates
 * generators from it by reflection. Each registered class needs a public constructor that takes a
 * QingContext, an IDBExcuter and an ITransactionManagement in that order, as both generators in
 * this package have.
 */
package com.dornemex.bos.qing.workbench.reference.datasource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class PublishDataSourceFactory {

    /**
     * One plain HashMap is shared by all callers, and the first registration for a type wins.
     */
    private static Map<PublishSourceEnum, Class<? extends AbstractPublishDataSourceGenerator>> map = new HashMap<>();

    /**
     * A type that is already registered keeps its first class, and later calls for that type are
     * ignored.
     */
    public static void register(PublishSourceEnum type, Class<? extends AbstractPublishDataSourceGenerator> clazz) {
        if(map.get(type) != null) {
            return;
        }
        map.put(type, clazz);
    }

    /**
     * Returns null for an unregistered type and otherwise creates a new instance on each call.
     * Reflection failures are wrapped in a RuntimeException, including a missing public
     * constructor or a constructor that throws.
     */
    public static AbstractPublishDataSourceGenerator newPublishDataSourceGenerator(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx, PublishSourceEnum type) {
        Class<? extends AbstractPublishDataSourceGenerator> clazz = map.get(type);
        if(clazz == null) {
            return null;
        }
        try {
            Constructor<? extends AbstractPublishDataSourceGenerator> constructor = clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class);
            return constructor.newInstance(qingContext, dbExcuter, tx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
