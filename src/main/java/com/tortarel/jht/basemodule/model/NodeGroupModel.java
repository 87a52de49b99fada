/*
 * Serializable name/id pair for a node; both fields start as empty strings, never null.
 */
package com.tortarel.jht.basemodule.model;

import java.io.Serializable;

public class NodeGroupModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String node_name = "";
    public String node_id = "";
}
