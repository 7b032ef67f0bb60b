/*
 * Base Gradle plugin for designer artifact projects. It reads the designer version from the
 * project's artifact json and creates a configuration named after the subclass's artifact type. It
 * then registers a designer build task, a source zip task and a resource copy task. Settings that
 * depend on the project's own build script are applied in afterEvaluate: custom resources, the
 * designer dependency, the output file, the published artifact and ordering after other buildUID
 * tasks. Subclasses supply the artifact type and the info task added to the root project.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.BonitaPlugin
import com.telnevio.gradle.release.domain.Version

import groovy.json.JsonSlurper

import org.gradle.api.Project
import org.gradle.api.artifacts.ProjectDependency
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.bundling.Zip

/**
 * Convention plugin shared by all standard artifacts from the designer.
 *
 * @see UIDesignerPlugin
 */
abstract class UIDesignerArtifactPlugin extends BonitaPlugin {

    /**
     * Reads the designer version declared in the artifact json file of the project.
     */
    String getArtifactVersion(Project project) {
        def artifactFile = UIDesignerProjectUtils.getArtifactFile(project)
        if (!artifactFile) {
            // Failing here aborts plugin application, so a project without the json file cannot be
            // configured at all.
            throw new IllegalStateException("Project ${project.name} does not contain an artifact json file in the src folder")
        }
        def parsedArtifact = null
        try {
            parsedArtifact = new JsonSlurper().parseText(artifactFile.text)
        } catch (Exception e) {
            throw new IllegalStateException("Unable to parse the content of the artifact json file ${artifactFile.absolutePath}", e)
        }
        // Returns null when the json has no designerVersion entry; the version check in apply then
        // passes without comparing.
        parsedArtifact.designerVersion
    }

    @Override
    void apply(Project project) {

        def type = getType()
        def extension = project.extensions.create("UIDPage", UIDPageExtension)
        project.configurations.create(type.configurationName)

        // Read while the plugin is applied, so a missing or malformed json file fails
        // configuration rather than the task run.
        String artifactVersion = getArtifactVersion(project)

        //'build' the artifact using the designer
        BuildUIDesignerArtifactTask task = project.tasks.create("buildUID" + type.capitalizedName, BuildUIDesignerArtifactTask)
        task.inputs.dir(project.file('src'))
        def artifactId = getArtifactId(project)

        task.artifactId = artifactId
        task.group = UIDesignerPlugin.GROUP
        task.description = 'Build an artifact using the UI Designer'

        //'package' its source
        Zip zip = project.tasks.create("sourceUID" + type.capitalizedName, Zip)
        zip.inputs.dir(project.file('src'))
        zip.group = UIDesignerPlugin.GROUP
        zip.description = 'Package source archive of an artifact'
        // Source files land under a folder named after the artifact id inside the zip, with the
        // resources folder left out.
        zip.from(project.file('src')) {
            exclude 'resources'
            into artifactId
        }

        Copy copy = project.tasks.create("copyPageResources", Copy)
        copy.destinationDir = new File(project.buildDir, "page-custom-resources")
        copy.doFirst {
            // Clearing the destination first keeps files removed from the resources out of the
            // next build.
            it.destinationDir.deleteDir()
        }

        //'after' to let the chance to the project to configure their resources
        project.afterEvaluate {

            // Only when the project configured resources does the copy feed the build task, both
            // as inputs and as the task's copyTask.
            if (extension.resources) {
                copy.with extension.resources
                task.inputs.files(copy)
                task.copyTask = copy
            }

            def uidExtension = project.rootProject.extensions.getByType(UIDesignerExtension)

            def designerVersion = uidExtension.getVersion(project)
            task.doFirst {
                // The check runs at execution time, so an artifact at 1.12.0 built with a designer
                // at 1.10.0 fails only when the task runs.
                if (artifactVersion != null && Version.parse(artifactVersion) > Version.parse(designerVersion)) {
                    throw new IllegalStateException("Designer version (${designerVersion}) is lower than the artifact version (${artifactVersion})")
                }
            }

            //Add dependency that points to 'build' a UID artifact
            UIDesignerProjectUtils.createUIDDependency(uidExtension, project)
            task.artifactType = getType()
            // A lookup through the property throws if no uiDesigner configuration exists by this
            // point.
            task.configuration = project.configurations.uiDesigner

            // A project named page with version 1.0 writes build/page-1.0.zip.
            def outputFile = new File(project.buildDir, "${project.name}-${project.version}.zip")
            task.outputFile = outputFile
            zip.archiveClassifier.set('source')

            project.artifacts.add(type.configurationName, [file: outputFile, builtBy: task])

            //Let depend this 'build task' from any other 'buildUID' task inside our dependencies:
            project.configurations.getByName(type.configurationName).dependencies.each { dep ->
                if (dep instanceof ProjectDependency) {
                    def dependencyProject = dep.getDependencyProject()

                    // Only the first task whose name starts with buildUID is taken in each
                    // dependency project.
                    def buildUIDTask = dependencyProject.tasks.find { it.name.startsWith("buildUID") } as BuildUIDesignerArtifactTask
                    if (buildUIDTask) {
                        task.inputs.file(buildUIDTask.outputFile) //handles UP-TO-DATE
                        task.dependsOn buildUIDTask               //handles output file existence
                    }

                }
            }
        }
        addPrintProjectInfoTask(project.rootProject)
    }

    abstract void addPrintProjectInfoTask(Project project)

    String getArtifactId(Project project) {
        UIDesignerProjectUtils.getArtifactId(UIDesignerProjectUtils.getArtifactFile(project))
    }

    abstract ArtifactType getType()

}
