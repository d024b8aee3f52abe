/*
 * Plain holder of installation facts: four Installer references for the installer, consultant,
 * architect and owner roles, and seven strings for locations, host, operating system, hardware
 * platform and a maintenance contact. Each getter returns exactly what its setter last stored,
 * with no checks. Every field is null until set.
 */
package com.brinono.cgate.tag.model;

/**
 * Who installed the system and where it runs.
 */
public class InstallationDetail extends OIDType {

    /**
     * The four role fields share the Installer type, so one object may fill several roles, and
     * setting one never touches the others.
     */
    private Installer _installer;
    private Installer _consultant;
    private Installer _architect;
    private Installer _owner;
    private String _hardwareLocation;
    private String _systemLocation;
    private String _hostname;
    private String _OSName;
    private String _OSVersion;
    private String _hardwarePlatform;
    /**
     * Stored as given; no address format is checked.
     */
    private String _maintenanceEmail;

    public Installer getInstaller() {
        return this._installer;
    }

    public void setInstaller(Installer vInstaller) {
        // Stores the reference as given; null clears the role.
        this._installer = vInstaller;
    }

    public Installer getConsultant() {
        return this._consultant;
    }

    public void setConsultant(Installer vConsultant) {
        this._consultant = vConsultant;
    }

    public Installer getArchitect() {
        return this._architect;
    }

    public void setArchitect(Installer vArchitect) {
        this._architect = vArchitect;
    }

    public Installer getOwner() {
        return this._owner;
    }

    public void setOwner(Installer vOwner) {
        this._owner = vOwner;
    }

    public String getHardwareLocation() {
        return this._hardwareLocation;
    }

    public void setHardwareLocation(String vHardwareLocation) {
        this._hardwareLocation = vHardwareLocation;
    }

    public String getSystemLocation() {
        return this._systemLocation;
    }

    public void setSystemLocation(String vSystemLocation) {
        this._systemLocation = vSystemLocation;
    }

    public String getHostname() {
        return this._hostname;
    }

    public void setHostname(String vHostname) {
        // There is no lookup or check; the host name is only stored text.
        this._hostname = vHostname;
    }

    public String getOSName() {
        return this._OSName;
    }

    public void setOSName(String vOSName) {
        // _OSName and _OSVersion have separate setters, so one may change without the other.
        this._OSName = vOSName;
    }

    public String getOSVersion() {
        return this._OSVersion;
    }

    public void setOSVersion(String vOSVersion) {
        this._OSVersion = vOSVersion;
    }

    public String getHardwarePlatform() {
        return this._hardwarePlatform;
    }

    public void setHardwarePlatform(String vHardwarePlatform) {
        this._hardwarePlatform = vHardwarePlatform;
    }

    public String getMaintenanceEmail() {
        return this._maintenanceEmail;
    }

    public void setMaintenanceEmail(String vMaintenanceEmail) {
        this._maintenanceEmail = vMaintenanceEmail;
    }
}
