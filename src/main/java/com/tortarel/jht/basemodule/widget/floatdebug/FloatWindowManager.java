package com.tortarel.jht.basemodule.widget.floatdebug;

import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the network events caught for the debug float button, newest first; the button counts
 * them and DebugInfoActivity lists them.
 */
public class FloatWindowManager {

    public static final List<NetWorkEvent> mDataList = new ArrayList<>();
}
