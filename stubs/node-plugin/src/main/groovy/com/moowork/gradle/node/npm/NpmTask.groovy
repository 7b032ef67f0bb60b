/*
 * Stand-in of the node Gradle plugin's NpmTask: runs npm with its args in the project folder and
 * fails the build when npm fails.
 */
package com.moowork.gradle.node.npm

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class NpmTask extends DefaultTask {

    List<String> args = []

    @TaskAction
    void exec() {
        int exitValue = new ProcessBuilder(['npm'] + args).directory(project.projectDir).inheritIO().start().waitFor()
        if (exitValue != 0) {
            throw new GradleException("npm ${args.join(' ')} finished with non-zero exit value ${exitValue}")
        }
    }
}
