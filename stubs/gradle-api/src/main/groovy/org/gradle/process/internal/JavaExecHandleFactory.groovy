/*
 * Stand-in of Gradle's process API: a builder of java processes served to tasks by injection, and
 * the handle of a started process whose output is pumped to the given streams. As in Gradle, with
 * no main class and one jar on the classpath the jar is run with java -jar.
 */
package org.gradle.process.internal

class JavaExecHandleFactory {
    JavaExecHandleBuilder newJavaExec() {
        new JavaExecHandleBuilder()
    }
}

class JavaExecHandleBuilder {

    private Map<String, ?> environment = [:]
    private File workingDir
    private final List<Object> classpath = []
    private final Map<String, Object> systemProperties = [:]
    private OutputStream standardOutput = System.out
    private OutputStream errorOutput = System.err

    /** Replaces the whole environment of the process. */
    void setEnvironment(Map<String, ?> environment) {
        this.environment = new LinkedHashMap<>(environment)
    }

    void setWorkingDir(File workingDir) {
        this.workingDir = workingDir
    }

    JavaExecHandleBuilder classpath(Object... paths) {
        classpath.addAll(paths)
        this
    }

    void setStandardOutput(OutputStream standardOutput) {
        this.standardOutput = standardOutput
    }

    void setErrorOutput(OutputStream errorOutput) {
        this.errorOutput = errorOutput
    }

    JavaExecHandleBuilder systemProperty(String name, Object value) {
        systemProperties[name] = value
        this
    }

    ExecHandle build() {
        def command = [new File(System.getProperty('java.home'), 'bin/java').path]
        command.addAll(systemProperties.collect { name, value -> "-D${name}=${value}".toString() })
        command.addAll(['-jar', classpath.first().toString()])
        def builder = new ProcessBuilder(command).directory(workingDir)
        def processEnvironment = builder.environment()
        processEnvironment.clear()
        environment.each { name, value -> processEnvironment[name] = String.valueOf(value) }
        new ExecHandle(builder, standardOutput, errorOutput)
    }
}

class ExecHandle {

    private final ProcessBuilder builder
    private final OutputStream standardOutput
    private final OutputStream errorOutput
    private Process process
    private List<Thread> pumps

    ExecHandle(ProcessBuilder builder, OutputStream standardOutput, OutputStream errorOutput) {
        this.builder = builder
        this.standardOutput = standardOutput
        this.errorOutput = errorOutput
    }

    ExecHandle start() {
        process = builder.start()
        // The process ends with the build, as a Gradle build ends the processes it started.
        Runtime.runtime.addShutdownHook(new Thread({ process.destroy() }))
        pumps = [Thread.startDaemon { standardOutput << process.inputStream },
                 Thread.startDaemon { errorOutput << process.errorStream }]
        this
    }

    void abort() {
        process.destroy()
        waitForFinish()
    }

    int waitForFinish() {
        int exitValue = process.waitFor()
        pumps*.join()
        exitValue
    }
}
