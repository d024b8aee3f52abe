/*
 * Describes a route as four text fields (provider, source address, destination address and
 * description) plus an inherited OID.
 */
package com.brinono.cgate.tag.model;

/**
 * A route between two addresses through a provider.
 */
public class RouteType extends OIDType {

    private String _provider;
    /**
     * Both addresses are kept as given; nothing here checks their format or that they differ.
     */
    private String _fromAddress;
    private String _toAddress;
    private String _description;

    public String getProvider() {
        return this._provider;
    }

    public void setProvider(String vProvider) {
        this._provider = vProvider;
    }

    public String getFromAddress() {
        return this._fromAddress;
    }

    public void setFromAddress(String vFromAddress) {
        this._fromAddress = vFromAddress;
    }

    public String getToAddress() {
        return this._toAddress;
    }

    public void setToAddress(String vToAddress) {
        this._toAddress = vToAddress;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String vDescription) {
        this._description = vDescription;
    }
}
