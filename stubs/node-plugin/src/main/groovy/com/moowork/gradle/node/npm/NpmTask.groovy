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
        // npm's output goes through this JVM's streams; npm must not share the build's standard input.
        def process = new ProcessBuilder(['npm'] + args).directory(project.projectDir).start()
        process.outputStream.close()
        process.waitForProcessOutput(System.out, System.err)
        int exitValue = process.exitValue()
        if (exitValue != 0) {
            throw new GradleException("npm ${args.join(' ')} finished with non-zero exit value ${exitValue}")
        }
    }
}
