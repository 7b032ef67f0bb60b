/*
 * Stand-in of Gradle's API: the plugin interface and the build failure.
 */
package org.gradle.api

interface Plugin<T> {
    void apply(T target)
}

class GradleException extends RuntimeException {
    GradleException(String message, Throwable cause = null) {
        super(message, cause)
    }
}
