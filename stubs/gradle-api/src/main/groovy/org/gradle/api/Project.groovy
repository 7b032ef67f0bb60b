/*
 * Stand-in of Gradle's API: a project of the build, with its folder, the properties given with -P,
 * its extensions, plugins, tasks, configurations and the afterEvaluate actions that the launcher
 * runs after its build script.
 */
package org.gradle.api

import org.gradle.api.artifacts.ConfigurationContainer
import org.gradle.api.artifacts.dsl.ArtifactHandler
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.file.CopySpec
import org.gradle.api.file.FileTree
import org.gradle.api.logging.Logger
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.ExtraPropertiesExtension
import org.gradle.api.plugins.PluginContainer
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.TaskContainer

class Project {

    final String name
    final File projectDir
    final Project parent
    final Map<String, Project> childProjects = new TreeMap<>()
    Object version = 'unspecified'
    final Logger logger = new Logger()
    final ExtraPropertiesExtension ext = new ExtraPropertiesExtension()
    final ExtensionContainer extensions = new ExtensionContainer()
    final PluginContainer plugins = new PluginContainer(this)
    final TaskContainer tasks = new TaskContainer(this)
    final ConfigurationContainer configurations = new ConfigurationContainer()
    final ArtifactHandler artifacts = new ArtifactHandler(this)
    final List<Closure> afterEvaluateActions = []
    private final Map<String, String> gradleProperties

    Project(File projectDir, Project parent, Map<String, String> gradleProperties) {
        this.name = projectDir.name
        this.projectDir = projectDir
        this.parent = parent
        this.gradleProperties = gradleProperties
    }

    Project getRootProject() {
        parent ? parent.rootProject : this
    }

    String getPath() {
        parent ? (parent.parent ? parent.path : '') + ':' + name : ':'
    }

    Set<Project> getAllprojects() {
        Set<Project> all = [this] as LinkedHashSet
        childProjects.values().each { all.addAll(it.allprojects) }
        all
    }

    Project project(String path) {
        // Every path is resolved from the root project, even one without a leading colon, whereas
        // Gradle resolves such a relative path against this project.
        Project found = path.split(':').findAll().inject(rootProject) { Project p, String n -> p?.childProjects?.get(n) }
        if (!found) {
            throw new GradleException("Project with path '${path}' could not be found in ${rootProject}.")
        }
        found
    }

    /**
     * Always projectDir/build, unlike Gradle, where a build script can move the build directory.
     */
    File getBuildDir() {
        new File(projectDir, 'build')
    }

    File file(Object path) {
        File file = path instanceof File ? path : new File(path.toString())
        file.absolute ? file : new File(projectDir, file.path)
    }

    FileTree fileTree(Object dir) {
        new FileTree(file(dir))
    }

    FileTree zipTree(Object zip) {
        File archive = file(zip)
        new FileTree(new File(buildDir, "tmp/expandedArchives/${archive.name}"), archive)
    }

    void copy(Closure closure) {
        configure(new CopySpec(this), closure).copy()
    }

    boolean hasProperty(String propertyName) {
        // Only -P properties and ext are checked, whereas Gradle's hasProperty also sees
        // extensions and the project's own properties.
        gradleProperties.containsKey(propertyName) || ext.has(propertyName)
    }

    Object property(String propertyName) {
        gradleProperties.containsKey(propertyName) ? gradleProperties[propertyName] : ext."$propertyName"
    }

    Provider provider(Closure value) {
        value as Provider
    }

    void afterEvaluate(Closure action) {
        afterEvaluateActions << action
    }

    void apply(Map<String, String> options) {
        // Only the plugin key is read, so apply from: '…', which Gradle accepts for scripts, is
        // ignored here.
        plugins.apply(options.plugin)
    }

    void plugins(Closure closure) {
        configure(plugins, closure)
    }

    void configurations(Closure closure) {
        configure([:].withDefault { configurations.maybeCreate(it) }, closure)
    }

    void dependencies(Closure closure) {
        configure(new DependencyHandler(this), closure)
    }

    Task task(String taskName, Closure closure = null) {
        task([:], taskName, closure)
    }

    Task task(Map<String, ?> options, String taskName, Closure closure = null) {
        DefaultTask task = tasks.create(taskName, (Class) options.type ?: DefaultTask)
        options.findAll { it.key != 'type' }.each { key, value ->
            if (key == 'dependsOn') {
                task.dependsOn(value)
            } else {
                task."$key" = value
            }
        }
        closure ? configure(task, closure) : task
    }

    /** Extension blocks of build scripts, e.g. UIDesigner { version = '…' }. */
    def methodMissing(String methodName, Object args) {
        def extension = extensions.findByName(methodName)
        if (extension == null || args.length != 1 || !(args[0] instanceof Closure)) {
            throw new MissingMethodException(methodName, Project, args)
        }
        configure(extension, args[0])
    }

    def propertyMissing(String propertyName) {
        extensions.findByName(propertyName) ?: property(propertyName)
    }

    static <T> T configure(T target, Closure closure) {
        Closure configuration = (Closure) closure.clone()
        configuration.resolveStrategy = Closure.DELEGATE_FIRST
        configuration.delegate = target
        configuration.call(target)
        target
    }

    String toString() {
        parent ? "project '${path}'" : "root project '${name}'"
    }
}
