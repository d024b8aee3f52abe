/*
 * Forms the content of a project from four independent ordered Vectors holding Network, Route,
 * Scene and Config objects, plus the inherited addressed-entity fields. Each list follows the same
 * pattern: append, clear, replace as a whole, copy out as an array, or walk as a live Enumeration.
 * Networks also support lookup by position and a count, so callers can loop with getNetworkCount
 * and getNetwork(int) instead of copying the array.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Content of a project: networks, routes, scenes and configs.
 */
public class ProjectType extends TaggedCBusEntityType {

    private Vector _networkList = new Vector();
    private Vector _routeList = new Vector();
    private Vector _sceneList = new Vector();
    private Vector _configList = new Vector();

    public void addNetwork(Network vNetwork) {
        _networkList.addElement(vNetwork);
    }

    /**
     * The Enumeration walks the live Vector rather than a snapshot, so networks added while it is
     * in use can show up in it.
     */
    public Enumeration enumerateNetwork() {
        return _networkList.elements();
    }

    public Network[] getNetwork() {
        return (Network[]) _networkList.toArray(new Network[0]);
    }

    /**
     * The index is zero-based in insertion order; valid values run from 0 to getNetworkCount()
     * minus one, and anything else throws ArrayIndexOutOfBoundsException.
     */
    public Network getNetwork(int index) {
        return (Network) _networkList.get(index);
    }

    public int getNetworkCount() {
        return _networkList.size();
    }

    public void removeAllNetwork() {
        _networkList.removeAllElements();
    }

    /**
     * Clears before copying, so the new contents match the array order exactly; a null array
     * throws NullPointerException after the old networks are gone.
     */
    public void setNetwork(Network[] vNetworkArray) {
        _networkList.removeAllElements();
        for (int i = 0; i < vNetworkArray.length; i++)
            _networkList.addElement(vNetworkArray[i]);
    }

    public void addRoute(Route vRoute) {
        _routeList.addElement(vRoute);
    }

    public Enumeration enumerateRoute() {
        return _routeList.elements();
    }

    public Route[] getRoute() {
        return (Route[]) _routeList.toArray(new Route[0]);
    }

    public void removeAllRoute() {
        _routeList.removeAllElements();
    }

    /**
     * The same clear-then-copy rule applies to routes.
     */
    public void setRoute(Route[] vRouteArray) {
        _routeList.removeAllElements();
        for (int i = 0; i < vRouteArray.length; i++)
            _routeList.addElement(vRouteArray[i]);
    }

    public void addScene(Scene vScene) {
        _sceneList.addElement(vScene);
    }

    public Enumeration enumerateScene() {
        return _sceneList.elements();
    }

    public Scene[] getScene() {
        return (Scene[]) _sceneList.toArray(new Scene[0]);
    }

    public void removeAllScene() {
        _sceneList.removeAllElements();
    }

    public void setScene(Scene[] vSceneArray) {
        _sceneList.removeAllElements();
        for (int i = 0; i < vSceneArray.length; i++)
            _sceneList.addElement(vSceneArray[i]);
    }

    public void addConfig(Config vConfig) {
        _configList.addElement(vConfig);
    }

    public Enumeration enumerateConfig() {
        return _configList.elements();
    }

    public Config[] getConfig() {
        return (Config[]) _configList.toArray(new Config[0]);
    }

    public void removeAllConfig() {
        _configList.removeAllElements();
    }

    public void setConfig(Config[] vConfigArray) {
        _configList.removeAllElements();
        for (int i = 0; i < vConfigArray.length; i++)
            _configList.addElement(vConfigArray[i]);
    }
}
