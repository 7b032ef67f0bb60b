/*
 * Stand-in of Gradle's API: the Zip task, which writes its spec to
 * build/distributions/<project>-<version>[-<classifier>].zip.
 */
package org.gradle.api.tasks.bundling

import org.gradle.api.DefaultTask
import org.gradle.api.file.CopySpec
import org.gradle.api.provider.Property
import org.gradle.api.tasks.TaskAction

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Zip extends DefaultTask {

    @Delegate
    private final CopySpec spec = new CopySpec(project)

    final Property<String> archiveClassifier = new Property<>()

    /**
     * Gives a File here rather than Gradle's provider, and the folder and name parts are fixed.
     */
    File getArchiveFile() {
        def classifier = archiveClassifier.get() ? '-' + archiveClassifier.get() : ''
        new File(project.buildDir, "distributions/${project.name}-${project.version}${classifier}.zip")
    }

    @TaskAction
    void zip() {
        archiveFile.parentFile.mkdirs()
        new ZipOutputStream(archiveFile.newOutputStream()).withCloseable { out ->
            spec.files.each { path, file ->
                out.putNextEntry(new ZipEntry(path))
                out << file.bytes
                out.closeEntry()
            }
        }
    }
}
