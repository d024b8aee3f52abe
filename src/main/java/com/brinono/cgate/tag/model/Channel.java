package com.brinono.cgate.tag.model;

/**
 * A channel of a measurement device.
 */
public class Channel extends TaggedCBusEntityType {
}
