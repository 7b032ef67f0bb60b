/*
 * A copy of example/ in a temporary folder, built with the Gradle stand-in's launcher in this JVM.
 */
package com.telnevio.gradle

import org.gradle.launcher.GradleBuild

class ExampleBuild {

    final File dir

    ExampleBuild(File dir) {
        this.dir = dir
        def example = new File('example')
        example.eachFileRecurse(groovy.io.FileType.FILES) {
            def copy = new File(dir, example.toPath().relativize(it.toPath()).toString())
            copy.parentFile.mkdirs()
            copy.bytes = it.bytes
        }
    }

    File file(String path) {
        new File(dir, path)
    }

    /** Configures the build, runs the given tasks and returns what it printed. */
    String run(String... args) {
        output { new GradleBuild(dir, args).run() }
    }

    static String output(Closure work) {
        def out = new ByteArrayOutputStream()
        def standardOut = System.out
        System.out = new PrintStream(out, true)
        try {
            work()
        } finally {
            System.out = standardOut
        }
        out.toString()
    }

    /** The messages of a failure and of its causes. */
    static String messages(Throwable failure) {
        failure ? failure.message + '\n' + messages(failure.cause) : ''
    }

    static List<String> entries(File zip) {
        new java.util.zip.ZipFile(zip).withCloseable { it.entries()*.name.sort() }
    }
}
