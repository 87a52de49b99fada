package com.tortarel.jht.basemodule.old.basemvp.baseabstract;

import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;

/**
 * Base of the MVP models; the requests themselves live in each subclass.
 */
public abstract class BaseModel implements IBaseModel {
}
