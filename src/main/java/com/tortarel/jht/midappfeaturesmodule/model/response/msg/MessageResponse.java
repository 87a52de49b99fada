/*
 * Wraps a list of Msg entries under the single field msg.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.msg;

import java.util.List;

public class MessageResponse {

    public List<Msg> msg;


}
