/*
 * Base for generators that turn a published item and its analysis model book into a workbench data
 * source. Subclasses implement createPublishDataSource and can call buildCard to attach a single
 * card once the data source holds its tables. The context, executor and transaction fields are set
 * once in the constructor and are left for subclasses to use.
 */
package com.dornemex.bos.qing.workbench.reference.datasource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchCard;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPublishDataSourceGenerator {
    protected QingContext qingContext;
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;

    public AbstractPublishDataSourceGenerator(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * Implementations may return null when no data source can be built, so callers must check the
     * result.
     */
    public abstract WorkbenchDataSource createPublishDataSource(String refUid, PublishPO publishPO, ModelBook modelBook) throws
            AbstractQingException, SQLException;

    /**
     * The card is built against ds's tables, so ds must already hold them. If the model book is
     * null, no card is made and ds's cards are left untouched. Otherwise the card takes refUid as
     * its id and the publish name as its name, and it replaces ds's card list with a one-element
     * list.
     */
    protected void buildCard(String refUid, PublishPO publishPO, ModelBook modelBook, WorkbenchDataSource ds) {
        WorkbenchCard card = DataSourceBuilder.buildCardFromModelBook(modelBook,ds);
        if (card != null) {
            card.setId(refUid);
            card.setName(publishPO.getName());
            List<WorkbenchCard> cards = new ArrayList<>(1);
            cards.add(card);
            ds.setCards(cards);
        }
    }
}
