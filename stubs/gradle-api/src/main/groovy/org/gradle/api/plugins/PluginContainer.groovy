/*
 * Stand-in of Gradle's API: the plugins of a project, applied by id through
 * META-INF/gradle-plugins/<id>.properties (also from a plugins { id '…' } block), the extensions
 * they create and the project's extra properties (ext).
 */
package org.gradle.api.plugins

import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project

class PluginContainer implements Iterable<Plugin> {

    private final Project project
    private final Map<String, Plugin> applied = [:]

    PluginContainer(Project project) {
        this.project = project
    }

    Iterator<Plugin> iterator() {
        applied.values().iterator()
    }

    boolean hasPlugin(String id) {
        applied.containsKey(id)
    }

    boolean hasPlugin(Class type) {
        applied.values().any { type.isInstance(it) }
    }

    void id(String id) {
        apply(id)
    }

    /**
     * Only ids with a descriptor on this class loader are found here, so Gradle's core plugins
     * such as java are not, and nothing is returned.
     */
    void apply(String id) {
        if (applied.containsKey(id)) {
            return
        }
        def descriptor = PluginContainer.classLoader.getResource("META-INF/gradle-plugins/${id}.properties")
        if (!descriptor) {
            throw new GradleException("Plugin with id '${id}' not found.")
        }
        def properties = new Properties()
        descriptor.withInputStream { properties.load(it) }
        Plugin plugin = (Plugin) PluginContainer.classLoader.loadClass(properties.getProperty('implementation-class')).newInstance()
        applied[id] = plugin
        plugin.apply(project)
    }
}

class ExtensionContainer {

    private final Map<String, Object> extensions = [:]

    /**
     * A repeated name replaces the extension here, while Gradle throws instead.
     */
    def <T> T create(String name, Class<T> type) {
        extensions[name] = type.newInstance()
    }

    def <T> T getByType(Class<T> type) {
        def extension = extensions.values().find { type.isInstance(it) }
        if (extension == null) {
            throw new GradleException("Extension of type '${type.simpleName}' does not exist.")
        }
        extension
    }

    Object findByName(String name) {
        extensions[name]
    }
}

class ExtraPropertiesExtension {

    private final Map<String, Object> values = [:]

    boolean has(String name) {
        values.containsKey(name)
    }

    def propertyMissing(String name) {
        if (!has(name)) {
            throw new MissingPropertyException(name, ExtraPropertiesExtension)
        }
        values[name]
    }

    def propertyMissing(String name, Object value) {
        values[name] = value
    }
}
