package com.brinono.cgate.tag.model;

/**
 * The route element.
 */
public class Route extends RouteType {
}
