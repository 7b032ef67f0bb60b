/*
 * Runs the example build to check the page Cypress plugin. Its integrationTests task sets Cypress
 * up on the page's unzipped export and writes a report under build/test-results. When the spec is
 * removed, the Cypress run fails. The plugin adds no task to a project that lacks the page plugin
 * or a Node plugin.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.ExampleBuild
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static com.telnevio.gradle.ExampleBuild.messages
import static groovy.test.GroovyAssert.shouldFail

class UIDesignerPageCypressPluginTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    @Test
    void integrationTests_runs_cypress_on_the_unzipped_page_and_fails_without_a_spec() {
        def build = new ExampleBuild(temp.root)
        def packageFile = build.file('page/package.json')
        // The example's package.json reaches the Cypress stub by a relative path, which no longer
        // resolves from the temporary copy, so it is made absolute.
        packageFile.text = packageFile.text.replace('../../stubs/cypress', new File('stubs/cypress').absolutePath)

        def output = build.run(':page:integrationTests')

        assert output.contains('creating a default cypress.json configuration file')
        assert !output.contains('creating a default package.json')
        assert build.file('page/build/cypress/dist/myPage.json').exists()
        assert build.file('page/build/test-results/cypress.xml').text.contains('page.spec.js')

        build.file('page/test/specs/page.spec.js').delete()
        // With page.spec.js deleted, the Cypress process exits with a non-zero status, and the
        // build turns that into a failure.
        assert messages(shouldFail { build.run(':page:cypressIntegrationTests') }).contains('finished with non-zero exit value')
    }

    @Test
    void without_the_page_or_a_node_plugin_it_adds_no_task() {
        def build = new ExampleBuild(temp.root)
        build.file('widget/build.gradle') << "\napply plugin: 'com.telnevio.gradle.bonita-uid-page-cypress'\n"
        def page = build.file('page/build.gradle')
        // Removing the Node plugin id from the page's plugins block leaves the page plugin applied
        // without any Node plugin.
        page.text = page.text.replace("id 'com.moowork.node'", '')

        def output = build.run()

        assert output.contains("Can't apply bonita-uid-page-cypress if bonita-uid-page is not applied")
        assert output.contains("Can't apply bonita-uid-page-cypress if com.moowork.node or com.github.node-gradle.node is not applied")
        assert messages(shouldFail { build.run(':page:setupCypress') }).contains("Task ':page:setupCypress' not found")
    }
}
