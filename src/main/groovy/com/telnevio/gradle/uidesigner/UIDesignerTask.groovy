/*
 * Builds a fresh UI Designer workspace under the build directory and runs the designer as a
 * separate Java process against it, so subclasses can do their work while it is up. buildUID runs
 * the steps in order. It recreates the workspace, then lets the subclass copy sources in through
 * addArtifacts, usually with addDirectory. It then starts the process on a chosen port, polls
 * until the designer answers, and runs uidWork. The fields workspace, uidTmp, port and handle are
 * shared state filled in during this sequence, so port is still unset while addArtifacts runs.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.util.LogOutputStream
import groovy.json.JsonSlurper
import java.nio.file.Path
import javax.inject.Inject
import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.gradle.process.internal.ExecHandle
import org.gradle.process.internal.JavaExecHandleBuilder
import org.gradle.process.internal.JavaExecHandleFactory

abstract class UIDesignerTask extends DefaultTask {

    public final static int DEFAULT_UID_PORT = 3001

    /**
     * Built when the task is constructed; Gradle's injection overrides getJavaExecHandleFactory,
     * whose own body only throws.
     */
    private final JavaExecHandleBuilder javaExecHandleBuilder = getJavaExecHandleFactory().newJavaExec()

    @Internal
    String port

    @Internal
    Configuration configuration

    @Internal
    ExecHandle handle

    @Internal
    File workspace

    @Internal
    File uidTmp

    @Internal
    File srcDir = project.file('src')

    @Inject
    protected JavaExecHandleFactory getJavaExecHandleFactory() {
        throw new UnsupportedOperationException()
    }

    @Input
    final Provider<String> uidVersion = project.provider { project.rootProject.extensions.getByType(UIDesignerExtension).getVersion(project) }

    @TaskAction
    def buildUID() {
        setupWorkspace()
        addArtifacts()
        try {
            startUID()
            // The finally block aborts the process even if uidWork or the startup wait throws.
            return uidWork()
        } finally {
            stopUID()
        }
    }

    abstract def addArtifacts()

    abstract def uidWork()

    /**
     * Subclasses return true to prefer port 3001; findFreePort falls back to a random port if 3001
     * is taken.
     */
    def shouldStartOnDefaultUIDPort() {
        return false
    }

    def setupWorkspace() {
        workspace = new File(project.buildDir, 'uid-workspace')
        uidTmp = new File(project.buildDir, 'uid-tmp')


        // Clearing the old workspace keeps artifacts from earlier runs out; if deletion fails, the
        // run only warns and continues with leftover files.
        if (workspace.exists()) {
            def deleted = workspace.deleteDir()
            if (!deleted) {
                logger.warn("The UI Designer workspace ${workspace.absolutePath} could not be deleted, files might be in use...")
            }
        }
        workspace.mkdir()
        new File(workspace, 'pages').mkdir()
        new File(workspace, 'widgets').mkdir()
        new File(workspace, 'widgetsWc').mkdir()
        new File(workspace, 'fragments').mkdir()
        uidTmp.mkdir()
    }

    def addDirectory(Project sourceProject, String type, String id) {
        project.copy {
            from sourceProject.fileTree('src')
            // Resolves to the workspace folder, so type 'pages' and id 'home' copy into
            // build/uid-workspace/pages/home.
            into "${project.buildDir}/${workspace.name}/${type}/${id}"
        }
    }

    private void stopUID() {
        // The handle stays null if startup failed before the process was built.
        if (handle) {
            handle.abort()
        }
    }

    /**
     * For example, projectDir/src/a.json gives src/a.json.
     */
    Path projectPath(File file) {
        return project.projectDir.toPath().relativize(file.toPath())
    }

    private void startUID() {
        port = findFreePort()
        def workingDir = new File(project.file('build'), 'uid')
        workingDir.mkdirs()

        def env = [
                DESIGNER_WORKSPACE_PATH            : workspace.absolutePath,
                DESIGNER_WORKSPACEUID_PATH         : uidTmp.absolutePath,
                DESIGNER_WORKSPACE_PAGES_DIR       : new File(workspace, 'pages').absolutePath,
                DESIGNER_WORKSPACE_FRAGMENTS_DIR   : new File(workspace, 'fragments').absolutePath,
                DESIGNER_WORKSPACE_WIDGETS_DIR     : new File(workspace, 'widgets').absolutePath,
                DESIGNER_WORKSPACE_WIDGETSWC_DIR   : new File(workspace, 'widgetsWc').absolutePath,
                DESIGNER_EXPERIMENTAL              : false,
                SERVER_PORT                        : port,
                CONSOLE_LOG_CHARSET                : 'UTF-8',
                FILE_LOG_CHARSET                   : 'UTF-8',
        ]

        // Portal settings are sent only when given as project properties, for example
        // -PbonitaUrl=....
        if (project.hasProperty('bonitaUrl')) {
            env.put('DESIGNER_BONITA_PORTAL_URL', project.property('bonitaUrl').toString())
        }
        if (project.hasProperty('bonitaUser')) {
            env.put('DESIGNER_BONITA_PORTAL_USER', project.property('bonitaUser').toString())
        }
        if (project.hasProperty('bonitaPassword')) {
            env.put('DESIGNER_BONITA_PORTAL_PASSWORD', project.property('bonitaPassword').toString())
        }
        javaExecHandleBuilder.setEnvironment(env)


        javaExecHandleBuilder.setWorkingDir(workingDir)
        // Only the first artifact of the first first-level dependency goes on the classpath, so
        // the configuration must resolve to the designer jar first.
        javaExecHandleBuilder.classpath(configuration.resolvedConfiguration.firstLevelModuleDependencies.first().moduleArtifacts.first().file.absolutePath)
        javaExecHandleBuilder.setStandardOutput(new LogOutputStream(logger, 'info'))
        javaExecHandleBuilder.setErrorOutput(new LogOutputStream(logger, 'info'))
        javaExecHandleBuilder.systemProperty('java.io.tmpdir', uidTmp.absolutePath)

        handle = javaExecHandleBuilder.build()
        handle.start()
        // start only launches the process; the wait blocks until the REST endpoint responds.
        waitForUIDesigner()
    }

    int findFreePort() {
        def socket = null
        // Binding and closing at once shows only that 3001 was free at that moment.
        if (shouldStartOnDefaultUIDPort()) {
            try {
                socket = new ServerSocket(DEFAULT_UID_PORT)
                socket.close()
                return DEFAULT_UID_PORT
            } catch (IOException ignored) {
                logger.info("Unable to start UIDesigner of port ${DEFAULT_UID_PORT}, will find a free one")
            }
        }
        // Port 0 lets the OS pick a free port, and localPort still reports it after close.
        socket = new ServerSocket(0)
        socket.close()
        return socket.localPort
    }

    private void waitForUIDesigner() {
        def url = "http://localhost:" + port + "/bonita/rest/pages"
        boolean isStarted = false
        // With 100 tries and a 600 ms sleep before each, the wait gives up after about 60 seconds
        // plus request time.
        def tries = 100

        while (!isStarted && tries > 0) {
            Thread.sleep(600)
            try {
                def pages = new JsonSlurper().parseText(url.toURL().text)
                // Only a JSON list counts as ready; any other reply or a connection error leads to
                // another try.
                if (pages instanceof List) {
                    isStarted = true
                }
            } catch (Exception e) {
                logger.info("check connection failed: ${e.getClass()} ${e.message}")
            }
            tries--
        }

        if (!isStarted) {
            // This is thrown inside buildUID's try block, so the finally block still aborts the
            // process.
            throw new IllegalStateException("Unable to start the UID, check logs")
        }
    }
}
