/*
 * Widget flavour of the artifact plugin: it reports WIDGET as its type and registers the
 * project-info task under the widget plugin id.
 */
package com.telnevio.gradle.uidesigner

import org.gradle.api.Project

class UIDesignerWidgetPlugin extends UIDesignerArtifactPlugin {

    @Override
    ArtifactType getType() {
        return ArtifactType.WIDGET
    }

    @Override
    void addPrintProjectInfoTask(Project rootProject) {
        addPrintProjectInfoTask(rootProject, 'com.telnevio.gradle.bonita-uid-widget')
    }
}
