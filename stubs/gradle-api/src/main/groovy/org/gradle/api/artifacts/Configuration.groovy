/*
 * Stand-in of Gradle's API: a configuration holds dependencies ("group:name:version" notations or
 * project dependencies) and published artifact files. Resolving it finds each module's jar in the
 * local Maven repository.
 */
package org.gradle.api.artifacts

import org.gradle.api.GradleException
import org.gradle.api.Project

class Configuration {

    final String name
    final List<Object> dependencies = []
    final PublishArtifactSet artifacts = new PublishArtifactSet()

    Configuration(String name) {
        this.name = name
    }

    /**
     * Unlike Gradle, which resolves through declared repositories and transitive dependencies,
     * this stub looks each notation up only in the local Maven repository, giving one jar per
     * module.
     */
    Map getResolvedConfiguration() {
        def repository = new File(System.getProperty('maven.repo.local', System.getProperty('user.home') + '/.m2/repository'))
        [firstLevelModuleDependencies: dependencies.collect { String notation ->
            def (group, module, version) = notation.split(':')
            def jar = new File(repository, "${group.replace('.', '/')}/${module}/${version}/${module}-${version}.jar")
            if (!jar.file) {
                throw new GradleException("Could not resolve all files for configuration '${name}'.",
                        new GradleException("Could not find ${notation} in ${repository}."))
            }
            [moduleArtifacts: [[file: jar]]]
        }]
    }
}

class PublishArtifactSet {
    final List<File> files = []
}

class ProjectDependency {
    final Project dependencyProject

    ProjectDependency(Project dependencyProject) {
        this.dependencyProject = dependencyProject
    }
}

class ConfigurationContainer {

    private final Map<String, Configuration> configurations = [:]

    Configuration create(String name) {
        if (configurations.containsKey(name)) {
            throw new GradleException("Cannot add a configuration with name '${name}' as a configuration with that name already exists.")
        }
        configurations[name] = new Configuration(name)
    }

    Configuration maybeCreate(String name) {
        configurations[name] ?: create(name)
    }

    Configuration findByName(String name) {
        configurations[name]
    }

    Configuration getByName(String name) {
        if (!findByName(name)) {
            throw new GradleException("Configuration with name '${name}' not found.")
        }
        configurations[name]
    }

    def propertyMissing(String name) {
        getByName(name)
    }
}
