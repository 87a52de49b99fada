/*
 * Event object that carries only a string tag set at construction.
 */
package com.tortarel.jht.midappfeaturesmodule.event;

public class BenefitsEvent {

    public String tag;

    public BenefitsEvent(String tag) {
        this.tag = tag;
    }
}
