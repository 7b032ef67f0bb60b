/*
 * Builds a UI Designer artifact zip by asking a designer server on localhost to export it over
 * HTTP, then writing the response to the output file. addArtifacts registers the artifact's own
 * folder and the folders of any UI Designer projects it depends on. If a copy task is set, the
 * downloaded zip is unpacked into a scratch folder in the build directory. The copy task's files
 * are added there, and the zip is rebuilt in place.
 */
package com.telnevio.gradle.uidesigner

import groovy.json.JsonSlurper

import javax.inject.Inject

import org.gradle.api.artifacts.ProjectDependency
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskExecutionException
import org.gradle.process.internal.JavaExecHandleFactory

@CacheableTask
class BuildUIDesignerArtifactTask extends UIDesignerTask {

    @OutputFile
    File outputFile
    @Internal
    String artifactId
    @Internal
    ArtifactType artifactType

    @Override
    @Inject
    protected JavaExecHandleFactory getJavaExecHandleFactory() {
        throw new UnsupportedOperationException()
    }

    @Internal
    Copy copyTask

    @Override
    def addArtifacts() {
        //first add artifact in build
        addDirectory(project, artifactType.folder, artifactId)

        //add other artifact if used in build
        def listOfProjects = project.configurations.getByName(artifactType.configurationName).dependencies
                .findAll { it instanceof ProjectDependency }
                .collect { it.getDependencyProject() }

        def artifactsProjects = listOfProjects.findAll { UIDesignerProjectUtils.isUIDesignerArtifact(it) }

        artifactsProjects.each {
            addDirectory(it, UIDesignerProjectUtils.getProjectType(it).folder, UIDesignerProjectUtils.getArtifactId(it))
        }
    }

    @Override
    def uidWork() {
        // The export path is built from the artifact type's REST path and the artifact id.
        def url = "http://localhost:${port}/bonita/export/${artifactType.restApiPath}/${artifactId}"
        HttpURLConnection connection = ((HttpURLConnection) url.toURL().openConnection()).with {
            requestMethod = 'GET'
            it
        }
        def code = connection.responseCode
        // Any 4xx or 5xx status fails the task. If the error body is JSON, its type and message go
        // into the message; otherwise the raw body is kept.
        if (code >= 400) {
            def error = connection.errorStream.text
            def message = "Unable to build page ${artifactId}, cause: ${error}"
            try {
                error = new JsonSlurper().parseText(error)
                message = "Unable to build page ${artifactId}, cause: ${error.type}: ${error.message}"
            } catch (ignored) {
            }
            logger.error(message)
            throw new TaskExecutionException(this, new Exception(message))
        }

        project.logger.info('Save page zip {}', projectPath(outputFile))
        outputFile.bytes = connection.content.bytes
        
        if (copyTask) {
            project.logger.info('Page zip has custom resources added')
            def pageTemp = new File(project.buildDir, "pageTemp")
            // The folder is wiped first so files from an earlier build never end up in the new
            // zip.
            pageTemp.deleteDir()
            pageTemp.mkdir()
            project.copy {
                from project.zipTree(outputFile)
                into pageTemp
            }

            // This runs after extraction, so the copy task's files overwrite exported files at the
            // same path.
            project.copy {
                from copyTask
                into pageTemp
            }

            ant.zip(destfile: outputFile) {
                fileset(dir: pageTemp) {}
            }
        }

    }


}
