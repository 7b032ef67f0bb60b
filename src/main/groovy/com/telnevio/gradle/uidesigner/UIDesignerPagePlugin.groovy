/*
 * Sets up a UI Designer page project, reusing the shared artifact plugin with the PAGE artifact
 * type and its own plugin id.
 */
package com.telnevio.gradle.uidesigner

import org.gradle.api.Project

class UIDesignerPagePlugin extends UIDesignerArtifactPlugin {

    @Override
    ArtifactType getType() {
        return ArtifactType.PAGE
    }

    @Override
    void addPrintProjectInfoTask(final Project rootProject) {
        addPrintProjectInfoTask(rootProject, 'com.telnevio.gradle.bonita-uid-page')
    }
}
