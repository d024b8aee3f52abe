package com.brinono.cgate.tag.model;

/**
 * The property element.
 */
public class Property extends PropertyType {
}
