/*
 * Stand-in of Gradle's API: a lazily computed value, and a settable one.
 */
package org.gradle.api.provider

interface Provider<T> {
    T get()
}

class Property<T> implements Provider<T> {
    private T value

    void set(T value) {
        this.value = value
    }

    T get() {
        value
    }
}
