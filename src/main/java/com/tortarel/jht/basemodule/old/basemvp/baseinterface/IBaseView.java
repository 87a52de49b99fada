package com.tortarel.jht.basemodule.old.basemvp.baseinterface;

/**
 * The view side of an MVP screen (an activity or fragment); the presenter holds it while attached.
 */
public interface IBaseView {
}
