/*
 * Adds Cypress integration testing to a UI Designer page project that also has a Node plugin
 * applied. The page archive from the 'page' configuration is unzipped into build/cypress/dist, and
 * the Cypress configuration files are written before npm install runs. Two npm tasks then run
 * Cypress against that folder: one headless, hooked into integrationTests, and one interactive.
 * The dependencies run buildUIDPage, then the unzip, then the Cypress run.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.BonitaPlugin

import org.gradle.api.Project
import org.gradle.api.tasks.Copy

/**
 * Setup Cypress and add tasks to run integration tests on a page
 *
 */
class UIDesignerPageCypressPlugin extends BonitaPlugin {

    @Override
    void apply(Project project) {
        // The check happens when this plugin is applied, so the page plugin must be applied
        // earlier; otherwise only a quiet log line is written and no task is registered.
        if (!project.plugins.hasPlugin(UIDesignerPagePlugin)) {
            project.logger.quiet("Can't apply bonita-uid-page-cypress if bonita-uid-page is not applied")
            return
        }
        if (!project.plugins.hasPlugin('com.moowork.node') && !project.plugins.hasPlugin('com.github.node-gradle.node')) {
            project.logger.quiet("Can't apply bonita-uid-page-cypress if com.moowork.node or com.github.node-gradle.node is not applied")
            return
        }

        def unzippedDistFolder = project.file('build/cypress/dist')

        def buildUIDPage = project.tasks.findByName('buildUIDPage')

        def unzipDistributionForCypress = project.task(type: Copy, 'unzipDistributionForCypress') {
            // The closure delays the lookup until the copy runs, when buildUIDPage has produced
            // the archive; first() takes the first artifact file of the 'page' configuration.
            from { project.zipTree(project.configurations.getByName('page').artifacts.files.first()) }
            into(unzippedDistFolder)
            group = UIDesignerPlugin.GROUP
            description = 'Unzip the page to run cypress tests on it'
        }

        def setupCypress = project.task(type: SetupCypressTask, 'setupCypress') {
            group = UIDesignerPlugin.GROUP
            description = 'Setup cypress configuration files'
        }

        // Makes npm install run after the Cypress configuration files are written; the npm_install
        // task is expected to come from the Node plugin.
        project.tasks.npm_install.dependsOn(setupCypress)

        def cypressIntegrationTests = project.task(dependsOn: [project.tasks.npm_install],
                type: Class.forName('com.moowork.gradle.node.npm.NpmTask'),
                'cypressIntegrationTests') {
            // Everything after '--' goes to the 'cypress-run' npm script, and DIST_DIR is the same
            // path that unzippedDistFolder resolves to.
            args = ['run', 'cypress-run', '--', '--env', 'DIST_DIR=build/cypress/dist']
            group = UIDesignerPlugin.GROUP
            description = 'run cypress integration test'
        }

        def cypressOpen = project.task(dependsOn: [project.tasks.npm_install],
                type: Class.forName('com.moowork.gradle.node.npm.NpmTask'),
                'cypressOpen') {
            args = ['run', 'cypress-open', '--', '--env', 'DIST_DIR=build/cypress/dist']
            group = UIDesignerPlugin.GROUP
            description = 'open cypress integration tests to run it manually'
        }

        // Reuses an integrationTests task that already exists, or else creates an empty task that
        // only groups its dependencies.
        def integrationTests = project.tasks.findByName('integrationTests')
        if (!integrationTests) {
            integrationTests = project.tasks.create('integrationTests')
        }
        integrationTests.dependsOn(cypressIntegrationTests)
        cypressIntegrationTests.dependsOn(unzipDistributionForCypress)
        cypressOpen.dependsOn(unzipDistributionForCypress)
        // The full chain is integrationTests → cypressIntegrationTests → (npm_install →
        // setupCypress) and (unzipDistributionForCypress → buildUIDPage).
        unzipDistributionForCypress.dependsOn(buildUIDPage)

        addPrintProjectInfoTask(project.rootProject, 'com.telnevio.gradle.bonita-uid-page-cypress')
    }
}
