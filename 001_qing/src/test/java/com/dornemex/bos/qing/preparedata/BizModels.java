/*
 * Builds design-time box models from short text specs, all on the source "erp", and binds a user
 * and an RPC request context to the current thread.
 */
package com.dornemex.bos.qing.preparedata;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.DesigningDataType;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;

/**
 * Models over the business data stand-in (stubs/bizdata.json) and the request a test runs as.
 */
public class BizModels {

    /** A box of the host source "erp"; each entity is "name:entityNumber:field/TYPE,...". */
    public static Box box(String... entities) {
        // Each box has exactly one source, named "erp"; every entity built here points to it.
        Box box = new Box();
        BizSource source = new BizSource();
        source.setName("erp");
        box.getSources().add(source);
        for (String spec : entities) {
            // A spec splits into name, entity number and fields. With fewer than three parts it
            // throws ArrayIndexOutOfBoundsException, and any part after the third is ignored.
            String[] parts = spec.split(":");
            box.getEntities().add(entity(parts[0], parts[1], parts[2]));
        }
        return box;
    }

    public static Entity entity(String name, String number, String fields) {
        Entity entity = new Entity();
        entity.setName(name);
        // The alias is the upper-cased name, e.g. "orders" gets "ORDERS".
        entity.setAlias(name.toUpperCase());
        entity.setSource("erp");
        entity.setEntityNumber(number);
        // Each field is "name/TYPE", e.g. "amount/NUMBER". TYPE must be a DesigningDataType
        // constant, or valueOf throws IllegalArgumentException.
        for (String field : fields.split(",")) {
            Property property = new Property();
            property.setName(field.split("/")[0]);
            property.setDataType(DesigningDataType.valueOf(field.split("/")[1]));
            entity.getProperties().add(property);
        }
        return entity;
    }

    /**
     * Four fields: two strings, an amount and a business date.
     */
    public static final String ORDER_FIELDS = "billno/STRING,customer/STRING,amount/NUMBER,bizdate/DATE";

    /** Binds the user and a request task to this thread, as a service call has them. */
    public static QingContext as(String userId) {
        QingContext qingContext = new QingContext();
        qingContext.setUserId(userId);
        QingContext.setCurrent(qingContext);
        // Sets both thread locals: the Qing context and a request from the client "client-" plus
        // the user id.
        ServerRequestInvokeContext.setThreadLocal(new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.RPCServer,
                "qing", "client-" + userId, "call", 1));
        return qingContext;
    }
}
