/*
 * Stand-in of the node Gradle plugin: applied as com.moowork.node, it adds the npm_install task,
 * which runs `npm install` in the project folder with this machine's npm.
 */
package com.moowork.gradle.node

import com.moowork.gradle.node.npm.NpmTask
import org.gradle.api.Plugin
import org.gradle.api.Project

class NodePlugin implements Plugin<Project> {
    void apply(Project project) {
        project.task('npm_install', type: NpmTask, description: 'Install node packages from package.json.') {
            args = ['install']
        }
    }
}
