package com.brinono.cgate.tag.model;

/**
 * A scene trigger.
 */
public class TriggerType extends OIDType {
}
