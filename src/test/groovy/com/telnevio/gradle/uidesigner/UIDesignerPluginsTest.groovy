/*
 * Runs the example build, whose page, fragment and widget subprojects apply the UI Designer
 * plugins. The tests cover the plugin listing, the root-only rule of bonita-uid, source archives,
 * page resource copies, the Crowdin export and import of translations, and the configuration
 * checks. Each test copies example/ afresh into its own temporary folder. Where a case needs it,
 * the test edits a build script or file before running tasks in this JVM.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.ExampleBuild
import groovy.json.JsonSlurper
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static com.telnevio.gradle.ExampleBuild.entries
import static com.telnevio.gradle.ExampleBuild.messages
import static groovy.test.GroovyAssert.shouldFail

class UIDesignerPluginsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    @Test
    void printBonitaPluginInfos_lists_every_applied_plugin() {
        def output = new ExampleBuild(temp.root).run('printBonitaPluginInfos')

        ['bonita-uid', 'bonita-uid-page', 'bonita-uid-crowdin', 'bonita-uid-page-cypress', 'bonita-uid-fragment', 'bonita-uid-widget'].each {
            // Each plugin prints its id, then its artifact name and version on the following
            // lines.
            assert output.contains("PluginId: com.telnevio.gradle.${it}\nbonita-dev-tools-plugins\n0.2.0-SNAPSHOT\n")
        }
    }

    @Test
    void bonita_uid_on_a_subproject_fails_unless_allowed() {
        def build = new ExampleBuild(temp.root)
        build.file('widget/build.gradle') << "\napply plugin: 'com.telnevio.gradle.bonita-uid'\n"

        // Applied to the widget subproject, bonita-uid fails the build. With
        // allow.apply.non.root=true it only logs at info level, which is shown with --info.
        assert messages(shouldFail { build.run() }).contains("''bonita-uid'' must only be applied to the root project.")

        build.file('bonita-base.properties').text = 'allow.apply.non.root=true'
        assert build.run('--info').contains("''bonita-uid'' plugin must only be applied to your root project. Will not apply it on project widget")
    }

    @Test
    void sourceUID_zips_the_sources_under_the_artifact_id_without_resources() {
        def build = new ExampleBuild(temp.root)
        build.run('sourceUIDPage', 'sourceUIDFragment', 'sourceUIDWidget')

        // Entries sit under the artifact id (myPage, myFragment, myWidget), not under the project
        // name, and the page's notice.txt resource is left out.
        assert entries(build.file('page/build/distributions/page-1.0.0-source.zip')) ==
                ['myPage/assets/css/style.css', 'myPage/assets/json/localization.json', 'myPage/myPage.json']
        assert entries(build.file('fragment/build/distributions/fragment-1.0.0-source.zip')) ==
                ['myFragment/assets/css/fragment.css', 'myFragment/myFragment.json']
        assert entries(build.file('widget/build/distributions/widget-1.0.0-source.zip')).contains('myWidget/myWidget.ctrl.js')
    }

    @Test
    void copyPageResources_keeps_only_the_current_resources() {
        def build = new ExampleBuild(temp.root)
        build.run('copyPageResources')
        // After the first run copies notice.txt, it is replaced by other.txt, and the second run
        // must leave only other.txt, so files no longer in the source are removed.
        assert build.file('page/build/page-custom-resources').list() as List == ['notice.txt']

        build.file('page/extra/notice.txt').delete()
        build.file('page/extra/other.txt').text = 'other'
        build.run(':page:copyPageResources')
        assert build.file('page/build/page-custom-resources').list() as List == ['other.txt']
    }

    @Test
    void crowdin_tasks_export_and_integrate_translations() {
        def build = new ExampleBuild(temp.root)
        build.run('generateI18nKeysForUpload', 'generateI18nTranslationsForUpload')

        def crowdin = { String language -> build.file("page/build/crowdin/${language}/localization.json") }
        // The en file holds the keys with their English texts and fr-FR the French ones, while no
        // ja-JP file is written.
        assert new JsonSlurper().parse(crowdin('en')) == [Hello: 'Hello', Save: 'Save']
        assert new JsonSlurper().parse(crowdin('fr-FR')) == [Hello: 'Bonjour', Save: 'Enregistrer']
        assert !crowdin('ja-JP').exists()

        // A downloaded es-ES file is written by hand and then integrated into the page's
        // localization.json: the new locale gains a $locale entry, and the fr-FR texts stay.
        crowdin('es-ES').text = '{"Hello": "¡Hola!", "Save": "Guardar"}'
        build.run('integrateDownloadedI18nTranslations')
        def translations = new JsonSlurper().parse(build.file('page/src/assets/json/localization.json'))
        assert translations['es-ES'] == ['$locale': 'es-ES', Hello: '¡Hola!', Save: 'Guardar']
        assert translations['fr-FR'].Hello == 'Bonjour'
    }

    @Test
    void crowdin_without_the_page_plugin_adds_no_task() {
        def build = new ExampleBuild(temp.root)
        build.file('widget/build.gradle') << "\napply plugin: 'com.telnevio.gradle.bonita-uid-crowdin'\n"

        // On the widget, which lacks bonita-uid-page, the Crowdin plugin prints a message and the
        // build goes on, but none of its tasks are registered.
        assert build.run().contains("Can't apply bonita-uid-crowdin if bonita-uid-page is not applied")
        assert messages(shouldFail { build.run(':widget:generateI18nKeysForUpload') }).contains("Task ':widget:generateI18nKeysForUpload' not found")
    }

    @Test
    void configuration_fails_without_an_artifact_json_or_with_an_old_designer() {
        def build = new ExampleBuild(temp.root)
        // uid-version=1.13.4 names a designer below the lowest supported version, 1.13.5, so
        // configuration fails.
        assert messages(shouldFail { build.run('-Puid-version=1.13.4') })
                .contains('This plugin does not support the UI designer with the version 1.13.4, it is older than 1.13.5.')

        build.file('page/src/myPage.json').delete()
        assert messages(shouldFail { build.run() }).contains('Project page does not contain an artifact json file in the src folder')
    }
}
