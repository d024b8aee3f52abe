package com.brinono.cgate.tag.model;

/**
 * An input of a unit.
 */
public class Input extends TaggedCBusEntityType {
}
