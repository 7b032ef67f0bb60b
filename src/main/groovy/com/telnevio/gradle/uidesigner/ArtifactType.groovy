/*
 * The kinds of UI Designer artifact. Each names its Gradle configuration, the suffix of its task
 * names (buildUIDPage, sourceUIDFragment, …), its folder in the designer workspace and its path in
 * the designer's export REST API.
 */
package com.telnevio.gradle.uidesigner

enum ArtifactType {

    PAGE('page', 'pages'),
    FRAGMENT('fragment', 'fragments'),
    WIDGET('widget', 'widgets')

    final String configurationName
    final String capitalizedName
    final String folder
    final String restApiPath

    ArtifactType(String configurationName, String folder) {
        this.configurationName = configurationName
        this.capitalizedName = configurationName.capitalize()
        this.folder = folder
        this.restApiPath = configurationName
    }
}
