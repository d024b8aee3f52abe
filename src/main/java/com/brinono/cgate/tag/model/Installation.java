/*
 * Top of the tag model, holding two version strings, a modification Date, and single references to
 * an InstallationDetail and a Project. Every field is null until its setter runs, and no setter
 * checks its value.
 */
package com.brinono.cgate.tag.model;

import java.util.Date;

/**
 * Root of a tag database: version, modification date, installation detail and the project.
 */
public class Installation extends OIDType {

    private String _DBVersion;
    private String _version;
    private Date _modified;
    private InstallationDetail _installationDetail;
    private Project _project;

    public String getDBVersion() {
        return this._DBVersion;
    }

    public void setDBVersion(String vDBVersion) {
        this._DBVersion = vDBVersion;
    }

    public String getVersion() {
        return this._version;
    }

    public void setVersion(String vVersion) {
        this._version = vVersion;
    }

    public Date getModified() {
        return this._modified;
    }

    public void setModified(Date vModified) {
        // Keeps the given Date object itself, so later changes the caller makes to it show through
        // getModified.
        this._modified = vModified;
    }

    public InstallationDetail getInstallationDetail() {
        return this._installationDetail;
    }

    public void setInstallationDetail(InstallationDetail vInstallationDetail) {
        this._installationDetail = vInstallationDetail;
    }

    public Project getProject() {
        return this._project;
    }

    public void setProject(Project vProject) {
        // Replaces the project reference; passing null detaches it.
        this._project = vProject;
    }
}
