/*
 * Static helpers for Gradle builds around the UI designer. One rejects designer versions below
 * 1.13.5, then registers a uiDesigner configuration holding the matching backend webapp
 * dependency. Others find a project's page JSON under src and derive its artifact id from the file
 * name. The rest find projects by applied plugin and read the artifact type.
 */
package com.telnevio.gradle.uidesigner

import com.github.zafarkhaja.semver.Version

import org.gradle.api.Project
import org.gradle.api.Task

class UIDesignerProjectUtils {

    static Task createUIDDependency(UIDesignerExtension extension, Project project) {
        def uidVersion = Version.valueOf(extension.getVersion(project))
        // The check runs before the configuration and dependency are declared, so an unsupported
        // version adds neither.
        if (uidVersion < Version.valueOf('1.13.5')) {
            throw new IllegalStateException("This plugin does not support the UI designer with the version " + uidVersion
                + ", it is older than 1.13.5. "
                + "Use plugin in version 0.1.54 or upgrade your UI designer version.")
        }

        project.configurations {
            uiDesigner
        }

        project.dependencies {
            uiDesigner("org.telnevio.web:ui-designer-backend-webapp:${extension.getVersion(project)}")
        }
    }

    static File getArtifactFile(Project project) {
        // Returns the first src entry whose name ends in .json, or null when find matches none.
        return project.file('src').listFiles().find { it.name.endsWith('.json') }
    }

    static String getArtifactId(File pageFile) {
        // Strips the five-character extension, so "myPage.json" yields "myPage".
        return pageFile.name.substring(0, pageFile.name.length() - '.json'.length())
    }

    static String getArtifactId(Project project) {
        getArtifactId(getArtifactFile(project))
    }

    static Set<Project> allProjectsWithPlugin(Project project, def pluginClass) {
        project.allprojects.findAll {
            it.plugins.any { p -> pluginClass.isInstance(p) }
        }
    }

    /**
     * Reads the type from the first applied plugin that is a UIDesignerArtifactPlugin.
     */
    static ArtifactType getProjectType(Project project) {
        project.plugins.find { p -> p instanceof UIDesignerArtifactPlugin }.type
    }

    static boolean isUIDesignerArtifact(Project project) {
        project.plugins.any { p -> UIDesignerArtifactPlugin.isInstance(p) }
    }

}
