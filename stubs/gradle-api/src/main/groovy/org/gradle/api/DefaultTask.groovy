/*
 * Stand-in of Gradle's API: the base of every task. The project and name are handed over while the
 * task is built, so field initialisers can use them; a task type whose @Inject getters only throw
 * gets a generated subclass that serves them, as Gradle does.
 */
package org.gradle.api

import groovy.ant.AntBuilder
import org.gradle.api.logging.Logger
import org.gradle.api.tasks.TaskAction

import javax.inject.Inject
import java.lang.reflect.Method

interface Task {
    String getName()

    String getPath()
}

class DefaultTask implements Task {

    private static final ThreadLocal<List> CREATING = new ThreadLocal<>()
    private static final Map<Class, Class> DECORATED = [:]

    final Project project
    final String name
    String group
    String description
    final Set<Object> dependsOn = new LinkedHashSet<>()
    final TaskInputs inputs = new TaskInputs(this)
    private final List<Closure> actions = []

    DefaultTask() {
        (project, name) = CREATING.get()
    }

    static <T extends DefaultTask> T create(Class<T> type, Project project, String name) {
        CREATING.set([project, name])
        try {
            return decorate(type).newInstance()
        } finally {
            CREATING.remove()
        }
    }

    private static synchronized Class decorate(Class type) {
        List<Method> injected = []
        for (Class c = type; c; c = c.superclass) {
            injected.addAll(c.declaredMethods.findAll { it.isAnnotationPresent(Inject) })
        }
        if (!injected) {
            return type
        }
        DECORATED.computeIfAbsent(type) {
            new GroovyClassLoader(type.classLoader).parseClass("class ${type.simpleName}_Decorated extends ${type.name} {\n" +
                    injected.unique { it.name }.collect { "protected ${it.returnType.name} ${it.name}() { new ${it.returnType.name}() }\n" }.join('') + '}')
        }
    }

    String getPath() {
        (project.parent ? project.path : '') + ':' + name
    }

    Logger getLogger() {
        project.logger
    }

    AntBuilder getAnt() {
        new AntBuilder()
    }

    Task dependsOn(Object... tasks) {
        dependsOn.addAll(tasks.flatten())
        this
    }

    Task doFirst(Closure action) {
        actions.add(0, action)
        this
    }

    void execute() {
        logger.lifecycle("> Task ${path}")
        actions.each { Project.configure(this, it) }
        getClass().methods.findAll { it.isAnnotationPresent(TaskAction) }.each { this."${it.name}"() }
    }

    String toString() {
        "task '${path}'"
    }
}

class TaskInputs {
    private final DefaultTask task
    final List<Object> files = []

    TaskInputs(DefaultTask task) {
        this.task = task
    }

    TaskInputs dir(Object dir) {
        files(dir)
    }

    TaskInputs file(Object file) {
        files(file)
    }

    /** A task given as input files makes the owner depend on it. */
    TaskInputs files(Object... paths) {
        task.dependsOn(paths.findAll { it instanceof Task })
        files.addAll(paths)
        this
    }
}
