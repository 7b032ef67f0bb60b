/*
 * Stand-in of Gradle's API: the Copy task, which copies its spec into destinationDir.
 */
package org.gradle.api.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.file.CopySpec

class Copy extends DefaultTask {

    @Delegate
    private final CopySpec spec = new CopySpec(project)

    File getDestinationDir() {
        project.file(spec.destination)
    }

    void setDestinationDir(File dir) {
        spec.into(dir)
    }

    @TaskAction
    void copy() {
        spec.copy()
    }
}
