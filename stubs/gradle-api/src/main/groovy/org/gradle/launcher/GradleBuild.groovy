/*
 * Stand-in of the Gradle launcher, run in a build's root folder as
 * `gradle [-Pname=value] [--info|--debug] task…`. It reads settings.gradle (include 'a', 'b'),
 * evaluates the root's and then each subproject's build.gradle against its Project, runs their
 * afterEvaluate actions, then runs the named tasks (':sub:task', or a name in every project that
 * has it) after their dependencies, each once.
 */
package org.gradle.launcher

import org.codehaus.groovy.control.CompilerConfiguration
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.logging.Logger
import org.gradle.api.tasks.TaskExecutionException

class GradleBuild {

    final Project rootProject
    final List<String> taskNames = []

    GradleBuild(File rootDir, String... args) {
        Map<String, String> properties = [:]
        Logger.threshold = Logger.LIFECYCLE
        args.each { arg ->
            if (arg.startsWith('-P')) {
                // Only the text between the first and second '=' becomes the value here, whereas
                // Gradle keeps everything after the first '='.
                def (name, value) = arg.substring(2).tokenize('=') + ['']
                properties[name] = value
            } else if (arg == '--info') {
                Logger.threshold = Logger.INFO
            } else if (arg == '--debug') {
                Logger.threshold = Logger.DEBUG
            } else {
                taskNames << arg
            }
        }
        rootProject = new Project(rootDir.canonicalFile, null, properties)
        def settings = new File(rootDir, 'settings.gradle')
        if (settings.file) {
            new GroovyShell(new Binding(include: { String... paths ->
                paths.each { rootProject.childProjects[it - ':'] = new Project(new File(rootProject.projectDir, it - ':'), rootProject, properties) }
            })).evaluate(settings)
        }
        rootProject.allprojects.each { evaluate(it) }
    }

    private static void evaluate(Project project) {
        try {
            def script = new File(project.projectDir, 'build.gradle')
            if (script.file) {
                new GroovyShell(GradleBuild.classLoader, new Binding(project: project), new CompilerConfiguration(scriptBaseClass: ProjectScript.name)).evaluate(script)
            }
            project.afterEvaluateActions.each { it.call(project) }
        } catch (Throwable failure) {
            throw new GradleException("A problem occurred configuring ${project}.", failure)
        }
    }

    void run() {
        Set<DefaultTask> ordered = new LinkedHashSet<>()
        taskNames.each { taskName ->
            int colon = taskName.lastIndexOf(':')
            // Gradle also matches abbreviated and camel-case task names, but here a name must
            // match exactly.
            def found = colon < 0 ? rootProject.allprojects.collect { it.tasks.findByName(taskName) }.findAll()
                    : [rootProject.project(taskName.substring(0, colon) ?: ':').tasks.findByName(taskName.substring(colon + 1))].findAll()
            if (!found) {
                throw new GradleException("Task '${taskName}' not found in ${rootProject}.")
            }
            found.each { addWithDependencies(it, ordered) }
        }
        // Every ordered task runs here with no up-to-date or cache check, whereas Gradle skips
        // up-to-date tasks; only dependsOn sets the order.
        ordered.each { task ->
            try {
                task.execute()
            } catch (TaskExecutionException failure) {
                throw failure
            } catch (Throwable failure) {
                throw new TaskExecutionException(task, failure)
            }
        }
    }

    private static void addWithDependencies(DefaultTask task, Set<DefaultTask> ordered) {
        if (!ordered.contains(task)) {
            task.dependsOn.each { addWithDependencies((DefaultTask) it, ordered) }
            ordered << task
        }
    }

    static void main(String[] args) {
        try {
            new GradleBuild(new File('.'), args).run()
            println '\nBUILD SUCCESSFUL'
            System.exit(0)
        } catch (Throwable failure) {
            System.err.println('\nFAILURE: Build failed with an exception.\n\n* What went wrong:')
            for (Throwable cause = failure; cause; cause = cause.cause) {
                System.err.println((cause.is(failure) ? '' : '> ') + (cause.message ?: cause))
            }
            System.err.println('\nBUILD FAILED')
            System.exit(1)
        }
    }
}

/** Base of build scripts: what a script does not hold goes to its Project. */
abstract class ProjectScript extends Script {

    Project getProject() {
        (Project) getBinding().getVariable('project')
    }

    Project project(String path) {
        getProject().project(path)
    }

    Object getProperty(String name) {
        name == 'project' ? getProject() : getProject().getProperty(name)
    }

    void setProperty(String name, Object value) {
        getProject().setProperty(name, value)
    }

    def methodMissing(String name, Object args) {
        getProject().invokeMethod(name, args)
    }
}
