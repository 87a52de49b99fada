/*
 * Groups an org.json manifest object with a list of UpdateInfo entries for an upgrade check.
 */
package com.tortarel.JustErp.lib.logic.model.update;

import java.util.List;

import org.json.JSONObject;

public class UpgradeInfo{
    public JSONObject manifest;
    public List<UpdateInfo> updates;
}
