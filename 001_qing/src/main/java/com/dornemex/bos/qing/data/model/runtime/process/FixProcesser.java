package com.dornemex.bos.qing.data.model.runtime.process;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.Relation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Mends a stored model before it is used: joins left pointing at an entity or property that is
 * no longer in the model are dropped.
 */
public class FixProcesser {

    public static void fixBoxForExtract(QingContext qingContext, Box box, String ownerId) {
        dropDanglingRelations(box);
    }

    /**
     * A null box is left as it is.
     */
    public static void fixBoxForDataModeling(QingContext qingContext, Box box) {
        if (box != null) {
            dropDanglingRelations(box);
        }
    }

    private static void dropDanglingRelations(Box box) {
        Set<String> fields = new HashSet<String>();
        for (AbstractEntity entity : box.getEntities()) {
            for (Property property : entity.getProperties()) {
                fields.add(entity.getName() + "." + property.getName());
            }
        }
        for (Iterator<Relation> it = box.getRelations().iterator(); it.hasNext();) {
            Relation relation = it.next();
            if (!fields.contains(relation.getFromEntity() + "." + relation.getFromProperty())
                    || !fields.contains(relation.getToEntity() + "." + relation.getToProperty())) {
                it.remove();
            }
        }
    }
}
