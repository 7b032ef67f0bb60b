/*
 * Stand-in of Gradle's API: what to copy (from, with child specs that exclude and go into a
 * folder) and where (into), and file trees of a folder or of a zip, which is expanded first.
 */
package org.gradle.api.file

import org.gradle.api.Project
import org.gradle.api.Task

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

class CopySpec {

    private final Project project
    private final List<Object> sources = []
    private final List<String> excludes = []
    private Object destination

    CopySpec(Project project) {
        this.project = project
    }

    CopySpec from(Object... paths) {
        sources.addAll(paths)
        this
    }

    CopySpec from(Object path, Closure closure) {
        sources << Project.configure(new CopySpec(project).from(path), closure)
        this
    }

    CopySpec into(Object destination) {
        this.destination = destination
        this
    }

    CopySpec exclude(String... patterns) {
        excludes.addAll(patterns)
        this
    }

    Object getDestination() {
        destination
    }

    /** Relative path in the copy → source file. */
    Map<String, File> getFiles() {
        Map<String, File> files = [:]
        sources.each { source ->
            if (source instanceof CopySpec) {
                // This spec's excludes are not applied to a child spec's files, whereas in Gradle
                // a child spec inherits its parent's excludes.
                source.files.each { path, file -> files[source.destination ? "${source.destination}/${path}".toString() : path] = file }
            } else {
                files.putAll(resolve(source).findAll { path, file -> !excluded(path) })
            }
        }
        files
    }

    void copy() {
        File target = project.file(destination)
        files.each { path, file ->
            def copy = new File(target, path)
            copy.parentFile.mkdirs()
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    private Map<String, File> resolve(Object source) {
        if (source instanceof Closure) {
            return resolve(source.call())
        }
        if (source instanceof Collection) {
            return source.collectEntries { resolve(it) }
        }
        if (source instanceof FileTree) {
            return source.files
        }
        File file = project.file(source instanceof Task ? source.destinationDir : source)
        file.file ? [(file.name): file] : new FileTree(file).files
    }

    /** A path is left out when itself or a folder above it matches an exclude pattern. */
    private boolean excluded(String path) {
        def segments = path.split('/')
        (1..segments.length).any { int n ->
            def head = segments.take(n).join('/')
            excludes.any { head ==~ it.replace('.', '\\.').replace('**', '\u0000').replace('*', '[^/]*').replace('?', '[^/]').replace('\u0000', '.*') }
        }
    }
}

class FileTree {

    private final File dir
    private final File archive

    FileTree(File dir, File archive = null) {
        this.dir = dir
        this.archive = archive
    }

    Map<String, File> getFiles() {
        if (archive) {
            dir.deleteDir()
            new ZipFile(archive).withCloseable { zip ->
                zip.entries().findAll { !it.directory }.each {
                    def file = new File(dir, it.name)
                    file.parentFile.mkdirs()
                    file.bytes = zip.getInputStream(it).bytes
                }
            }
        }
        Map<String, File> files = new TreeMap<>()
        if (dir.directory) {
            dir.eachFileRecurse(groovy.io.FileType.FILES) { files[dir.toPath().relativize(it.toPath()).toString()] = it }
        }
        files
    }
}
