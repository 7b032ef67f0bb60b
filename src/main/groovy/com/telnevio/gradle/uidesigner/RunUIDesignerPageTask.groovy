/*
 * Runs the UI Designer for editing the pages, widgets and fragments of this build. addArtifacts
 * registers each project that applies one of those three plugins in the designer workspace and
 * records a workspace-to-src directory pair for it. uidWork then hands all the pairs to one watch
 * thread and blocks until the designer process ends.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.util.DirSynchronizer
import com.telnevio.gradle.util.DirToSynchronize

import org.gradle.api.Project
import org.gradle.api.tasks.Internal

class RunUIDesignerPageTask extends UIDesignerTask {

    /**
     * Filled by addArtifacts and read by uidWork, so the list must be complete before the watch
     * thread starts.
     */
    @Internal
    List<DirToSynchronize> dirsToSynchronize = []

    @Override
    def shouldStartOnDefaultUIDPort(){
        return true
    }

    @Override
    def addArtifacts(){
       dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerPagePlugin.class).collect { artifactProject ->
            return addArtifact(artifactProject, ArtifactType.PAGE)
        })

        dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerWidgetPlugin.class).collect { artifactProject ->
            return addArtifact(artifactProject, ArtifactType.WIDGET)
        })

        dirsToSynchronize.addAll(UIDesignerProjectUtils.allProjectsWithPlugin(project, UIDesignerFragmentPlugin.class).collect { artifactProject ->
            return addArtifact(artifactProject, ArtifactType.FRAGMENT)
        })
    }


    DirToSynchronize addArtifact(Project artifactProject, ArtifactType type) {
        def artifactId = UIDesignerProjectUtils.getArtifactId(UIDesignerProjectUtils.getArtifactFile(artifactProject))

        addDirectory(artifactProject, type.folder, artifactId)

        return new DirToSynchronize().with {
            // The designer's copy sits at workspace/<type folder>/<artifactId>, and intoDir is the
            // artifact project's src directory.
            fromDir = workspace.toPath().resolve(type.folder).resolve(artifactId)
            intoDir = artifactProject.file('src').toPath()
            // Only names matching assets, .json, .ctrl.js or .tpl.html are watched.
            filesToWatchRegex = 'assets|.*\\.json|.*\\.ctrl.js|.*\\.tpl.html'
            return it
        }
    }

    @Override
    def uidWork() {
        logger.quiet("UIDesigner running on http://localhost:${port}/bonita")
        logger.quiet("Watching for changes in UI Designer workspace...")
        DirSynchronizer.startWatchThread(logger, dirsToSynchronize as DirToSynchronize[])

        // Keeps the task, and so the watching, alive until the designer process exits.
        handle.waitForFinish()
    }





}
