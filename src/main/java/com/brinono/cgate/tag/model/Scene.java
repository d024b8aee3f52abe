package com.brinono.cgate.tag.model;

/**
 * The scene element.
 */
public class Scene extends SceneType {
}
