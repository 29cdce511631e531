/*
 * Looks up the subject named by the context and loads its box model, turning each lookup failure
 * into a subject exception. It then builds the extractor that fits how the preparation was
 * started, attaches the context's two callbacks and runs it. Every failure before extract() is
 * thrown to the caller.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelParseException;
import com.dornemex.bos.qing.preparedata.exception.SubjectPrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.AbstractPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.preparedatacontext.IPrepareDataContext;
import com.dornemex.bos.qing.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.dornemex.bos.qing.subject.domain.SubjectRuntimeDomain;

/**
 * Prepares a subject's data: its owner's model, extracted by a SubjectDataExtractor for a user's
 * request (reusing scheduled or shared data), or by a ShareSubjectExtractor for the scheduled run
 * (always extracting and storing the scheduled data).
 */
public class SubjectPrepareDataHandler extends AbstractPrepareDataHandler {

    /**
     * The context must be a SubjectPrepareDataContext.
     */
    public SubjectPrepareDataHandler(IPrepareDataContext prepareContext) {
        super(prepareContext);
    }

    @Override
    public void createDataSource() throws PrepareDataException {
        // Any other context kind fails here with a ClassCastException. PrepareDataHandlerFactory
        // passes along whatever context it was given.
        SubjectPrepareDataContext context = (SubjectPrepareDataContext) getPrepareContext();
        QingContext qingContext = context.getQingContext();
        // The domain shares the context's transaction management and database executer, so its
        // lookups run on the same connection setup as the rest of the preparation.
        SubjectRuntimeDomain subjectDomain = new SubjectRuntimeDomain(qingContext, context.getTransManagement(),
                context.getDBExecuter());
        ThemePO themePO;
        Box box;
        try {
            themePO = subjectDomain.getThemeByID(context.getThemeId());
            if (themePO == null) {
                throw new SubjectPrepareDataException("Subject " + context.getThemeId() + " does not exist.",
                        ErrorCode.SUBJECT_NOT_FOUND);
            }
            // The model is loaded under the subject's owner, not the requesting user, so every
            // viewer gets the owner's model.
            box = subjectDomain.loadModelIncludePreset(themePO.getUserID(), themePO.getThemeID());
        } catch (PrepareDataException e) {
            throw e;
        } catch (ModelParseException e) {
            throw new SubjectModelParseException(e);
        } catch (Exception e) {
            // Any other failure, such as an SQL error, becomes SUBJECT_MODEL_EXCUTE through the
            // cause-only constructor.
            throw new SubjectPrepareDataException(e);
        }
        if (box == null) {
            // The code is chosen by comparing the owner with the current user. If user u1 opens
            // u1's own subject, the error is SUBJECT_MODEL_NOT_DEFINED_OWNER; if another user
            // opens it, the error is SUBJECT_MODEL_NOT_DEFINED.
            boolean owner = themePO.getUserID().equals(qingContext.getUserId());
            throw new SubjectPrepareDataException(owner ? ErrorCode.SUBJECT_MODEL_NOT_DEFINED_OWNER
                    : ErrorCode.SUBJECT_MODEL_NOT_DEFINED);
        }
        AbstractSubjectDataExtractor extractor;
        // A scheduled run gets a ShareSubjectExtractor with true and the database executer. A user
        // request gets a SubjectDataExtractor with false. Both use the same progress, save mode
        // and creator.
        if (context.isStartBySchedule()) {
            extractor = new ShareSubjectExtractor(qingContext, subjectDomain, context.getProgressModel(), themePO, box,
                    true, context.isSaveMode(), context.getCreatorId(), null, context.getDBExecuter());
        } else {
            extractor = new SubjectDataExtractor(qingContext, subjectDomain, context.getProgressModel(), themePO, box,
                    false, context.isSaveMode(), context.getCreatorId(), null);
        }
        // Both callbacks are attached before extract() starts, so the extractor has them for the
        // whole run.
        extractor.setCallBackFunction(context.getSubjectPrepareDataCallBackImpl());
        extractor.setCustomPrepareDataCallBack(context.getCustomPrepareDataCallBack());
        extractor.extract();
    }
}
