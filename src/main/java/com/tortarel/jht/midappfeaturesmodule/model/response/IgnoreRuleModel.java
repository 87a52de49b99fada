/*
 * A label list, null by default, with an enabled switch that starts false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class IgnoreRuleModel implements Serializable {
    public ArrayList<String> labels;
    public boolean enabled = false;
}
