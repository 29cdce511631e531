/*
 * Empty, instantiable subclass of SourceTypeVO, the base of the data-source info types.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo;

import com.dornemex.bos.qing.imexport.importer.qhf.model.SourceTypeVO;

public class AbstractDataSourceInfoVO extends SourceTypeVO {
}
