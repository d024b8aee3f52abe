package com.brinono.cgate.tag.model;

/**
 * The record trigger element.
 */
public class RecordTrigger extends TriggerType {
}
