/*
 * Holds the formatter on/off switches and the license-header settings for a build, read from a
 * bonita-base.properties file. readFromConfigurationFile reads the file in the given project's own
 * directory, while allowApplyOnNonRoot reads the file of that name in the root project's directory
 * for one flag only. Each license header found in the file becomes one LicenseHeaderConfiguration,
 * built from the same loaded Properties.
 */
package com.telnevio.gradle

import com.telnevio.gradle.formatting.LicenseHeaderConfiguration
import org.gradle.api.Project

class BonitaBaseConfiguration {

    Boolean formatterEnabled = true
    Boolean formatterJavaEnabled = true
    Boolean formatterGroovyEnabled = true
    Boolean formatterGradleEnabled = true
    Boolean formatterLicenseEnabled = true
    Boolean formatterSqlEnabled = true

    List<LicenseHeaderConfiguration> licenseHeaderConfigurations = []

    static boolean allowApplyOnNonRoot(Project project) {
        def file = new File(project.rootProject.projectDir, "bonita-base.properties")
        if (!file.exists()) {
            return false
        }
        def config = new Properties()
        file.withInputStream { config.load(it) }
        // A missing key falls back to "false"; Boolean.valueOf gives true only for "true" in any
        // letter case.
        return Boolean.valueOf(config.get("allow.apply.non.root", "false").toString())
    }

    static BonitaBaseConfiguration readFromConfigurationFile(Project project) {
        def file = new File(project.projectDir, "bonita-base.properties")
        def BonitaBaseConfiguration bonitaBaseConfiguration = null
        def config = new Properties()
        // Without the file every switch keeps its true default and one default license header is
        // used.
        if (!file.exists())  {
            bonitaBaseConfiguration = new BonitaBaseConfiguration()
            bonitaBaseConfiguration.licenseHeaderConfigurations = [LicenseHeaderConfiguration.defaultConfig()]
        } else {
            file.withInputStream {
                config.load(it)
            }
            // Each switch is on unless its key is present with a value other than "true" (case
            // ignored), e.g. "yes" turns it off.
            bonitaBaseConfiguration = new BonitaBaseConfiguration(
                    formatterJavaEnabled: Boolean.valueOf(config.getProperty("formatter.java.enabled", "true")),
                    formatterGroovyEnabled: Boolean.valueOf(config.getProperty("formatter.groovy.enabled", "true")),
                    formatterGradleEnabled: Boolean.valueOf(config.getProperty("formatter.gradle.enabled", "true")),
                    formatterSqlEnabled: Boolean.valueOf(config.getProperty("formatter.sql.enabled", "true")),
                    formatterLicenseEnabled: Boolean.valueOf(config.getProperty("formatter.license.enabled", "true")),
                    formatterEnabled: Boolean.valueOf(config.getProperty("formatter.enabled", "true"))
            )
            List headerNames = getLicenseHeaderNames(config)
            headerNames.each { bonitaBaseConfiguration.licenseHeaderConfigurations.add(new LicenseHeaderConfiguration(project, it, config)) }
            // Both branches leave the header list with at least one entry.
            if (headerNames.isEmpty()) {
                bonitaBaseConfiguration.licenseHeaderConfigurations.add(LicenseHeaderConfiguration.defaultConfig())
            }
        }
        return bonitaBaseConfiguration
    }

    private static List<String> getLicenseHeaderNames(Properties config) {
        // Header names are the segment after the prefix, e.g. "formatter.license.header.main.file"
        // gives "main"; unique makes several keys of one header yield one entry.
        return config
                .collect { it.key.toString() }
                .findAll { it.startsWith("formatter.license.header.") }
                .collect { it.substring("formatter.license.header.".size(), it.length()) }
                .collect { it.substring(0, it.indexOf('.')) }
                .unique()
    }

}
