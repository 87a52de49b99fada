package com.tortarel.jht.basemodule.old.basemvp.baseinterface;

/**
 * The data side of an MVP screen; each contract's model interface extends it.
 */
public interface IBaseModel {
}
