/*
 * Supplies the UI Designer version and lets a project property override the configured value.
 */
package com.telnevio.gradle.uidesigner

import org.gradle.api.Project

class UIDesignerExtension {

    static String UIDESIGNER_VERSION = "uid-version"

    /**
     * UI Designer version. It can be overriden in cli using -Puid-version=XXX
     */
    String version

    /**
     * Returns null when neither the property nor version is set.
     */
    String getVersion(Project project){
        if(project.hasProperty(UIDESIGNER_VERSION)){
            return project.property(UIDESIGNER_VERSION)
        }
        return version
    }
}
