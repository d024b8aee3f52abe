package com.brinono.cgate.tag.model;

/**
 * The play trigger element.
 */
public class PlayTrigger extends TriggerType {
}
