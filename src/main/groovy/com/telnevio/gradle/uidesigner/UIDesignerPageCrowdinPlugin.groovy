/*
 * Registers three Gradle tasks that move UI Designer page translations between
 * src/assets/json/localization.json and per-language files under build/crowdin. The tasks are
 * registered only when UIDesignerPagePlugin is already applied. The English export maps every
 * fr-FR key except '$locale' to itself. The translation export copies each listed language's
 * entries. The integration task merges downloaded files back into the source file. All three tasks
 * share the language list and the pretty-printing Gson instance.
 */
package com.telnevio.gradle.uidesigner

import com.telnevio.gradle.BonitaPlugin
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import groovy.json.JsonSlurper
import org.gradle.api.Project

class UIDesignerPageCrowdinPlugin extends BonitaPlugin {

    @Override
    void apply(Project project) {

        // This depends on plugin order: if bonita-uid-page is applied after this plugin, no tasks
        // are registered.
        if (!project.plugins.hasPlugin(UIDesignerPagePlugin)) {
            project.logger.quiet("Can't apply bonita-uid-crowdin if bonita-uid-page is not applied")
            return
        }

        List languages = ['fr-FR', 'es-ES', 'ja-JP', 'pt-BR']

        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

        project.task('generateI18nKeysForUpload') {
            description = 'Generates a file containing english keys for ' + project.projectDir.name
            group = UIDesignerPlugin.GROUP

            // Both files are resolved at configuration time but read and written only when the
            // task runs, inside doFirst.
            def srcFile = new File(project.projectDir, 'src/assets/json/localization.json')
            def outputFile = new File(project.projectDir, 'build/crowdin/en/localization.json')

            doFirst {
                ensureExist(outputFile)
                def inputTranslations = new JsonSlurper().parse(srcFile)
                // every key maps to itself, the french entries only serve as the key list
                def outputTranslations = inputTranslations['fr-FR'].findAll { it.key != '$locale' }.collectEntries { key, value ->
                    [key, key]
                }
                outputFile.write(gson.toJson(outputTranslations), 'UTF-8')
            }
        }

        project.task('generateI18nTranslationsForUpload') {
            description = 'Generates files containing translations for ' + project.projectDir.name
            group = UIDesignerPlugin.GROUP

            def srcFile = new File(project.projectDir, 'src/assets/json/localization.json')

            doFirst {
                def inputTranslations = new JsonSlurper().parse(srcFile)
                languages.each { language ->
                    def outputTranslations = inputTranslations[language].findAll { it.key != '$locale' }.collectEntries { key, value ->
                        [key, value]
                    }
                    // A language whose only entry is '$locale' gets no file on this run, so
                    // integration finds nothing new for it.
                    if (!outputTranslations.isEmpty()) {
                        def outputFile = new File(project.projectDir, 'build/crowdin/' + language + '/localization.json')
                        ensureExist(outputFile)
                        outputFile.write(gson.toJson(outputTranslations), 'UTF-8')
                    }
                }
            }
        }

        project.task('integrateDownloadedI18nTranslations') {
            description = 'Integrates translations for ' + project.projectDir.name
            group = UIDesignerPlugin.GROUP
            def outputFile = new File(project.projectDir, 'src/assets/json/localization.json')

            doFirst {
                def translations = new JsonSlurper().parse(outputFile)
                languages.each { language ->
                    def srcFile = new File(project.projectDir, 'build/crowdin/' + language + '/localization.json')
                    if (srcFile.exists()) {
                        // Downloaded values overwrite matching keys and add new ones, while keys
                        // absent from the download are kept; the source file must already hold an
                        // object for this language.
                        new JsonSlurper().parse(srcFile).each { key, newValue -> translations[language][key] = newValue }
                    }
                }
                // The source file is rewritten even when no downloaded file exists, which
                // re-formats it with Gson's pretty printing.
                outputFile.write(gson.toJson(translations), 'UTF-8')
            }

        }

        addPrintProjectInfoTask(project.rootProject, 'com.telnevio.gradle.bonita-uid-crowdin')
    }

    /**
     * Missing parent directories are created along with an empty file, and an existing file is
     * left for the later write to overwrite.
     */
    private static void ensureExist(File file) {
        if (!file.exists()) {
            def parentDirectory = new File(file.getParent())
            parentDirectory.mkdirs()
            file.createNewFile()
        }
    }

}
