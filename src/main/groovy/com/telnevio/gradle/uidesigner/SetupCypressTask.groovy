/*
 * Creates default Cypress scaffolding in the project directory. The cypress.json points specs,
 * fixtures, screenshots, videos and the JUnit report at fixed folders. The package.json declares
 * the cypress dev dependency and run/open scripts. Neither file is overwritten if it already
 * exists.
 */
package com.telnevio.gradle.uidesigner

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

class SetupCypressTask extends DefaultTask {


    @Internal
    File packageFile = project.file("package.json")

    @Internal
    File cypressFile = project.file("cypress.json")

    /**
     * Read when the task is configured and declared as its input, with 'notExisting' standing for
     * an absent file.
     */
    @Input
    String currentCypressFileContent = cypressFile.exists() ? cypressFile.text : 'notExisting'

    @TaskAction
    def setupCypress() {
        def cypressFileContent = '''
{
  "integrationFolder": "test/specs",
  "fixturesFolder": "test/fixtures",
  "screenshotsFolder": "build/cypress/tests/screenshots",
  "videosFolder": "build/cypress/tests/videos",
  "reporter": "junit",
  "reporterOptions": {
    "mochaFile": "build/test-results/cypress.xml"
  }
}

'''

        def packageFileContent = """
{
  "name": "${project.name}",
  "version": "${project.version}",
  "private": true,
  "devDependencies": {
    "cypress": "^3.1.2"
  },
  "scripts": {
    "cypress-run" : "cypress run",
    "cypress-open" : "cypress open"
  }
}

"""

        if (!cypressFile.exists()) {
            project.logger.quiet("creating a default cypress.json configuration file")
            // Creates any missing parent directories before the write.
            cypressFile.parentFile.mkdirs()
            cypressFile.text = cypressFileContent
        }

        if (!packageFile.exists()) {
            project.logger.quiet("creating a default package.json containing the cypress dependency")
            packageFile.text = packageFileContent
        }
    }



}
