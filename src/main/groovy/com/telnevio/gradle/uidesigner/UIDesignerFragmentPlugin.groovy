/*
 * Sets up a UI Designer fragment project, reusing the shared artifact plugin with the FRAGMENT
 * artifact type and its own plugin id.
 */
package com.telnevio.gradle.uidesigner

import org.gradle.api.Project

class UIDesignerFragmentPlugin extends UIDesignerArtifactPlugin {

    @Override
    ArtifactType getType() {
        return ArtifactType.FRAGMENT
    }

    @Override
    void addPrintProjectInfoTask(final Project rootProject) {
        addPrintProjectInfoTask(rootProject, 'com.telnevio.gradle.bonita-uid-fragment')
    }
}
