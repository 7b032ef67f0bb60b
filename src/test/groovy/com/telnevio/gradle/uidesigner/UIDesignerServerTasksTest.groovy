/*
 * Runs the tasks that use the UI Designer server on the example build. They export artifacts to
 * zips, report export failures and version mismatches, migrate artifacts back into src, and run
 * the designer while workspace edits are copied back to src. Two tests create the GradleBuild
 * directly. This lets them reach a configured task before running it, either to change its
 * artifactId or to abort the running designer from another thread.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.ExampleBuild
import groovy.json.JsonSlurper
import org.gradle.launcher.GradleBuild
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static com.telnevio.gradle.ExampleBuild.entries
import static com.telnevio.gradle.ExampleBuild.messages
import static com.telnevio.gradle.ExampleBuild.output
import static groovy.test.GroovyAssert.shouldFail

class UIDesignerServerTasksTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    @Test
    void buildUID_exports_the_artifacts_with_the_page_resources() {
        def build = new ExampleBuild(temp.root)
        build.run('buildUIDPage', 'buildUIDWidget')

        // The fragment zip exists although only the page and widget tasks were requested, so one
        // of these tasks brings the fragment's export along.
        assert build.file('fragment/build/fragment-1.0.0.zip').file
        assert entries(build.file('page/build/page-1.0.0.zip')).containsAll(['myPage.json', 'assets/css/style.css', 'notice.txt'])
        assert entries(build.file('widget/build/widget-1.0.0.zip')).contains('myWidget.ctrl.js')
    }

    @Test
    void buildUID_reports_export_errors_and_newer_artifacts() {
        def build = new ExampleBuild(temp.root)
        def gradle = new GradleBuild(build.dir, ':widget:buildUIDWidget')
        // The GradleBuild constructor has already configured the task, so its artifactId can be
        // changed before run() executes it.
        gradle.rootProject.project(':widget').tasks.buildUIDWidget.artifactId = 'unknownWidget'
        assert messages(shouldFail { output { gradle.run() } })
                .contains('Unable to build page unknownWidget, cause: NotFoundException: No widget with id unknownWidget')

        // Raising the widget's version from 1.12.0 to 1.14.0, above the designer's 1.13.5, makes
        // the export refuse it.
        build.file('widget/src/myWidget.json').text = build.file('widget/src/myWidget.json').text.replace('1.12.0', '1.14.0')
        assert messages(shouldFail { build.run(':widget:buildUIDWidget') })
                .contains('Designer version (1.13.5) is lower than the artifact version (1.14.0)')
    }

    @Test
    void migrateUIDArtifacts_writes_the_migrated_artifacts_back_to_src() {
        def build = new ExampleBuild(temp.root)

        assert build.run('migrateUIDArtifacts').contains('Successfully migrated artifacts [myPage.json, myWidget.json, myFragment.json]')
        ['page/src/myPage.json', 'widget/src/myWidget.json', 'fragment/src/myFragment.json'].each {
            // After migration, each artifact records designerVersion 1.13.5, and the page assets
            // are still in src.
            assert new JsonSlurper().parse(build.file(it)).designerVersion == '1.13.5'
        }
        assert build.file('page/src/assets/css/style.css').file
    }

    @Test
    void runUID_synchronizes_workspace_changes_until_the_designer_ends() {
        def build = new ExampleBuild(temp.root)
        def gradle = new GradleBuild(build.dir, 'runUID')
        def task = gradle.rootProject.tasks.runUID
        def printed = new StringBuilder()
        // gradle.run() blocks while the designer runs, so it runs on its own thread, and its
        // printed output is kept for the last check.
        def running = Thread.start { printed << output { gradle.run() } }

        def workspaceStyle = build.file('build/uid-workspace/pages/myPage/assets/css/style.css')
        def srcStyle = build.file('page/src/assets/css/style.css')
        // Polls every 300 ms for up to 200 tries, about a minute. The workspace style is written
        // once the task has a handle and the export has reached the workspace. Polling stops when
        // the change appears in src.
        for (int tries = 0; srcStyle.text != 'p { color: red; }' && tries < 200; tries++) {
            sleep(300)
            if (task.handle && workspaceStyle.file) {
                workspaceStyle.text = 'p { color: red; }'
            }
        }
        assert srcStyle.text == 'p { color: red; }'

        // A folder made in the workspace is watched too: a file written into it later reaches src.
        build.file('build/uid-workspace/pages/myPage/assets/img').mkdir()
        def srcImg = build.file('page/src/assets/img')
        for (int tries = 0; !srcImg.directory && tries < 100; tries++) sleep(300)
        // The pause gives the watcher time to pick up the new folder before a file is written into
        // it.
        sleep(1000)
        build.file('build/uid-workspace/pages/myPage/assets/img/logo.svg').text = '<svg/>'
        def srcLogo = new File(srcImg, 'logo.svg')
        for (int tries = 0; !(srcLogo.file && srcLogo.text == '<svg/>') && tries < 50; tries++) sleep(300)
        assert srcLogo.text == '<svg/>'

        // Aborting the handle ends runUID, so the build thread should finish within the 10 s join.
        task.handle.abort()
        running.join(10000)
        assert !running.alive
        assert printed.toString().contains("UIDesigner running on http://localhost:${task.port}/bonita")
    }
}
