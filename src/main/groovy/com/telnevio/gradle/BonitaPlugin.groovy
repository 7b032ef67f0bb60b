/*
 * Base for Bonita Gradle plugins that reads the plugin's name and version from a bundled resource
 * and records one entry per plugin id in a set shared on the project. A single print task lists
 * every recorded entry. It also either logs or fails when a plugin is applied to a non-root
 * project.
 */
package com.telnevio.gradle

import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Abstract class for bonita plugin providing basic information allowing to print plugin versions.
 */
abstract class BonitaPlugin implements Plugin<Project> {

    /**
     * infos concerning the plugin's project: name and version
     */
    def List<String> projectInfo = getClass().getResourceAsStream("/config/projectinfos/bonita-dev-tools-plugins.infos").readLines()

    /**
     * Registers the infos of this plugin in the project and adds the task printBonitaPluginInfos printing the infos of
     * every registered bonita plugin.
     * Each entry looks like:
     * PluginId: <pluginId>
     * <first line of the project infos>
     * <second line of the project infos>
     */
    def void addPrintProjectInfoTask(Project project, String pluginId) {
        // The set lives in the project's extra properties so every Bonita plugin applied to this
        // project adds to the same set, and identical entries collapse into one.
        if (!project.ext.has('bonitaPluginInfos')){
            project.ext.bonitaPluginInfos = new HashSet()
        }
        project.ext.bonitaPluginInfos.add(sprintf('PluginId: %1$s\n%2$s\n%3$s', pluginId, projectInfo[0], projectInfo[1]))

        // Only the first registering plugin creates the task; later calls just add their entry to
        // the set.
        if (!project.tasks.findByName('printBonitaPluginInfos')) {
            project.task('printBonitaPluginInfos',
                    group: 'bonita',
                    description: 'Print the the id, the project name and the project version of the Bonita plugin dependencies') {
                doFirst {
                    // The set is read when the task runs, so entries added after the task was
                    // created are printed too, in HashSet order rather than registration order.
                    project.ext.bonitaPluginInfos.each{project.logger.quiet(it + '\n')}
                }
            }
        }
    }

    /**
     * Logs at info level when the configuration allows non-root projects, otherwise throws a
     * GradleException that stops the build.
     */
    protected static void logOrFail(final Project project, final String pluginName) {
        if (BonitaBaseConfiguration.allowApplyOnNonRoot(project)) {
            project.logger.info("'${pluginName}' plugin must only be applied to your root project. Will not apply it on project ${project.name}")
        } else {
            throw new GradleException("'${pluginName}' must only be applied to the root project. Configure 'allow.apply.non.root' in 'bonita-base.properties' to allow that.")
        }
    }
}
