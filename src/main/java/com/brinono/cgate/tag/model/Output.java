package com.brinono.cgate.tag.model;

/**
 * An output of a unit.
 */
public class Output extends TaggedCBusEntityType {
}
