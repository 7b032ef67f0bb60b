/*
 * Holds one license-header rule: a name, the header text, include and exclude path patterns, and a
 * delimiter string. The Project-based constructor reads the header from
 * infrastructure/formatting/<name>.license_header under the root project and takes patterns and
 * delimiter from the given Properties, logging and throwing if the file is absent. The list
 * constructor and defaultConfig build a rule directly, the latter from a bundled classpath
 * resource.
 */
package com.telnevio.gradle.formatting

import groovy.transform.ToString
import org.gradle.api.Project

@ToString
class LicenseHeaderConfiguration {

    String name
    String headerContent
    List<String> includes = []
    List<String> excludes = []
    String delimiter

    LicenseHeaderConfiguration(Project rootProject, String name, Properties properties) {
        this.name = name
        def file = rootProject.file("infrastructure/formatting/${name}.license_header")
        if (!file.exists()) {
            rootProject.logger.error("Formatter file ${file.path} does not exists")
            throw new IllegalArgumentException("Formatter file ${file.path} does not exists")
        }
        this.headerContent = file.text
        // Patterns are comma-separated and trimmed, so "a, b" becomes ['a', 'b'].
        this.includes = properties.getProperty("formatter.license.header.${name}.pattern.includes", 'src/**/*.java, src/**/*.groovy, src/**/*.kt').split(',').collect { it.trim() }
        // With the empty default, split yields one empty string, so excludes holds [''].
        this.excludes = properties.getProperty("formatter.license.header.${name}.pattern.excludes", '').split(',').collect { it.trim() }
        this.delimiter = properties.getProperty("formatter.license.header.${name}.delimiter", 'package ')
    }

    /**
     * Excludes keeps its empty-list default here.
     */
    LicenseHeaderConfiguration(String name, String headerContent, List<String> includes, String delimiter) {
        this.name = name
        this.headerContent = headerContent
        this.includes = includes
        this.delimiter = delimiter
    }

    static LicenseHeaderConfiguration defaultConfig() {
        new LicenseHeaderConfiguration('default',
                LicenseHeaderConfiguration.getResourceAsStream('/config/license/subscription').text,
                [
                        'src/**/*.java',
                        'src/**/*.groovy',
                        'src/**/*.kt'
                ],
                'package ')
    }
}
