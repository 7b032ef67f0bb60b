/*
 * Migrates UI Designer pages, widgets and fragments through a locally running designer backend,
 * then copies the results back into each artifact project. addArtifacts runs over every project
 * that applies the page, widget or fragment plugin. For each one it registers a workspace
 * directory and records a pair that maps that workspace directory to the project's src folder.
 * uidWork sends one migration POST and then uses those recorded pairs to copy assets and JSON
 * descriptors back. This means addArtifacts must have filled dirsToSynchronize before uidWork
 * runs.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.util.DirSynchronizer
import com.telnevio.gradle.util.DirToSynchronize
import groovy.json.JsonSlurper
import org.gradle.api.Project
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskExecutionException

import java.nio.file.Files
import java.nio.file.StandardCopyOption

@CacheableTask
class MigrateUIDesignerPageTask extends UIDesignerTask {

    @Internal
    List<DirToSynchronize> dirsToSynchronize

    @Override
    def addArtifacts() {
        // The list is recreated on each call, so pairs from an earlier call are not kept.
        dirsToSynchronize = new ArrayList<>()
        dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerPagePlugin).collect { artifactProject ->
            addArtifact(artifactProject, ArtifactType.PAGE)
        })
        dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerWidgetPlugin).collect { artifactProject ->
            addArtifact(artifactProject, ArtifactType.WIDGET)
        })
        dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerFragmentPlugin).collect { artifactProject ->
            addArtifact(artifactProject, ArtifactType.FRAGMENT)
        })
    }

    DirToSynchronize addArtifact(Project artifactProject, ArtifactType type) {
        final artifactId = UIDesignerProjectUtils.getArtifactId(UIDesignerProjectUtils.getArtifactFile(artifactProject))
        addDirectory(artifactProject, type.folder, artifactId)
        new DirToSynchronize().with {
            // The source is workspace/<type folder>/<artifact id>, the same location passed to
            // addDirectory just above.
            it.fromDir = workspace.toPath().resolve(type.folder).resolve(artifactId)
            it.intoDir = artifactProject.file('src').toPath()
            it
        }
    }

    @Override
    def uidWork() {
        callMigration()
        saveArtifact()
    }

    def saveArtifact() {
        def pages = []
        dirsToSynchronize.each { dirToSynchronize ->
            println("copy " + dirToSynchronize)
            def assetsDir = dirToSynchronize.intoDir.resolve('assets')
            // The assets folder is deleted first, so files that the migration dropped do not
            // remain in src.
            assetsDir.deleteDir()
            DirSynchronizer.copyFolder(dirToSynchronize.fromDir.resolve('assets'), assetsDir)
            // The first .json file listed in the workspace directory is taken as the descriptor.
            // Its name is reused for the destination file, which is overwritten.
            def pageName = dirToSynchronize.fromDir.toFile().listFiles().find { file -> file.name.endsWith(".json") }.name
            pages << pageName
            Files.copy(dirToSynchronize.fromDir.resolve(pageName)
                    , dirToSynchronize.intoDir.resolve(pageName), StandardCopyOption.REPLACE_EXISTING)
        }
        logger.quiet("Successfully migrated artifacts ${pages}")
    }

    private void callMigration() {
        def url = "http://localhost:${port}/bonita/rest/migration"
        // The request carries no body; only the POST method is set.
        HttpURLConnection connection = (url.toURL().openConnection() as HttpURLConnection).with {
            requestMethod = 'POST'
            it
        }
        // Reading responseCode sends the request. Any status of 400 or above is read as a JSON
        // error with type and message, and the task fails.
        def code = connection.responseCode
        if (code >= 400) {
            def error = new JsonSlurper().parseText(connection.errorStream.text)
            def message = "Unable to migrate artifacts, cause: ${error.type}: ${error.message}"
            logger.error(message)
            throw new TaskExecutionException(this, new Exception(message))
        }
    }
}
