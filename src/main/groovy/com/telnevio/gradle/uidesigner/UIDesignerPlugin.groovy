/*
 * Sets up UI Designer support for a Gradle build, on the root project only. It registers a
 * UIDesigner extension and two tasks, runUID and migrateUIDArtifacts. Wiring is deferred to
 * afterEvaluate: the dependency is created first, then both tasks get the uiDesigner
 * configuration.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.BonitaPlugin
import org.gradle.api.Project

class UIDesignerPlugin extends BonitaPlugin {

    public static final String GROUP = 'UI Designer'

    @Override
    void apply(Project project) {
        // A subproject only gets logOrFail and returns early, so no extension or task exists
        // there.
        if (project.rootProject != project) {
            logOrFail(project, "'bonita-uid'")
            return
        }
        UIDesignerExtension uidExtension = project.extensions.create("UIDesigner", UIDesignerExtension)
        // Deferred so that the version set in the build script's UIDesigner block is read only
        // after that block has run.
        project.afterEvaluate {
            UIDesignerProjectUtils.createUIDDependency(uidExtension, project)
            project.logger.info("Using UIDesigner in version " + uidExtension.getVersion(project))
        }

        RunUIDesignerPageTask runTask = project.tasks.create("runUID", RunUIDesignerPageTask)
        runTask.group = GROUP
        runTask.description = "Run an UI Designer on the whole project."
        MigrateUIDesignerPageTask migrateTask = project.tasks.create("migrateUIDArtifacts", MigrateUIDesignerPageTask)
        migrateTask.group = GROUP
        migrateTask.description = "Migrate all artifacts to current version of the UI Designer."
        // Gradle runs afterEvaluate actions in the order they are registered, so this runs after
        // the dependency block; the uiDesigner configuration must exist by then.
        project.afterEvaluate {
            runTask.configuration = project.configurations.uiDesigner
            migrateTask.configuration = project.configurations.uiDesigner
        }
        addPrintProjectInfoTask(project.rootProject, "com.telnevio.gradle.bonita-uid")
    }
}
