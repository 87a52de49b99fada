/*
 * A label text paired with its id, both null until set.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class LabelModel {
    public String id;
    public String label;
}
