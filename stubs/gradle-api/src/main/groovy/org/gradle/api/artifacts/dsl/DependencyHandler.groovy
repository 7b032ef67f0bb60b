/*
 * Stand-in of Gradle's API: the dependencies {} block, where a configuration name is called with
 * a notation or a project, and the artifacts handler that publishes a file in a configuration.
 */
package org.gradle.api.artifacts.dsl

import org.gradle.api.Project
import org.gradle.api.artifacts.ProjectDependency

class DependencyHandler {

    private final Project project

    DependencyHandler(Project project) {
        this.project = project
    }

    def methodMissing(String name, Object args) {
        def configuration = project.configurations.findByName(name)
        if (!configuration) {
            throw new MissingMethodException(name, DependencyHandler, args)
        }
        args.each { configuration.dependencies << (it instanceof Project ? new ProjectDependency(it) : it.toString()) }
    }
}

class ArtifactHandler {

    private final Project project

    ArtifactHandler(Project project) {
        this.project = project
    }

    void add(String configurationName, Map<String, ?> notation) {
        project.configurations.getByName(configurationName).artifacts.files << (File) notation.file
    }
}
