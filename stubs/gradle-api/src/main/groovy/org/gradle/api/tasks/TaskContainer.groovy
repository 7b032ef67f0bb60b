/*
 * Stand-in of Gradle's API: the tasks of a project, the task annotations and the task failure.
 */
package org.gradle.api.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.Task

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

class TaskContainer implements Iterable<DefaultTask> {

    private final Project project
    private final Map<String, DefaultTask> tasks = [:]

    TaskContainer(Project project) {
        this.project = project
    }

    def <T extends DefaultTask> T create(String name, Class<T> type = DefaultTask) {
        // Gradle throws InvalidUserDataException for this, not a plain GradleException.
        if (tasks.containsKey(name)) {
            throw new GradleException("Cannot add task '${name}' as a task with that name already exists.")
        }
        tasks[name] = DefaultTask.create(type, project, name)
    }

    DefaultTask findByName(String name) {
        tasks[name]
    }

    Iterator<DefaultTask> iterator() {
        tasks.values().iterator()
    }

    def propertyMissing(String name) {
        if (!tasks.containsKey(name)) {
            throw new MissingPropertyException(name, TaskContainer)
        }
        tasks[name]
    }
}

class TaskExecutionException extends GradleException {
    TaskExecutionException(Task task, Throwable cause) {
        super("Execution failed for task '${task.path}'.", cause)
    }
}

@Retention(RetentionPolicy.RUNTIME)
@interface TaskAction {}

/**
 * These four lack runtime retention here, so reflection cannot see them, unlike Gradle's, which
 * are kept at runtime.
 */
@interface CacheableTask {}

@interface Input {}

@interface Internal {}

@interface OutputFile {}
