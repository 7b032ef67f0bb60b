/*
 * Checks how BonitaBaseConfiguration reads bonita-base.properties from a project folder. With no
 * file, every switch is on and only the default license header is used. With a file, the formatter
 * switches are read, and each named header takes its text from
 * infrastructure/formatting/<name>.license_header. A header named with no such file fails with
 * IllegalArgumentException. Each test builds a new root project over its own JUnit temporary
 * folder, so files written in one test never reach another.
 */
package com.telnevio.gradle

import org.gradle.api.Project
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static groovy.test.GroovyAssert.shouldFail

class BonitaBaseConfigurationTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    Project project() {
        // A root project (null parent) with no -P properties; its name is the temporary folder's
        // name.
        new Project(temp.root, null, [:])
    }

    @Test
    void without_a_file_every_switch_is_on_with_the_default_header() {
        def configuration = BonitaBaseConfiguration.readFromConfigurationFile(project())

        assert [configuration.formatterEnabled, configuration.formatterJavaEnabled, configuration.formatterLicenseEnabled].every()
        assert configuration.licenseHeaderConfigurations*.name == ['default']
        assert configuration.licenseHeaderConfigurations[0].headerContent.contains('subscription license')
        assert !BonitaBaseConfiguration.allowApplyOnNonRoot(project())
    }

    @Test
    void the_file_sets_switches_and_one_header_per_name() {
        temp.newFolder('infrastructure', 'formatting')
        temp.newFile('infrastructure/formatting/main.license_header').text = '/* main */'
        temp.newFile('bonita-base.properties').text = '''
formatter.java.enabled=yes
formatter.sql.enabled=TRUE
formatter.license.header.main.pattern.includes=src/**/*.java, src/**/*.js
formatter.license.header.main.delimiter=import
'''
        def configuration = BonitaBaseConfiguration.readFromConfigurationFile(project())

        // 'yes' reads as off and 'TRUE' reads as on, while Groovy, which the file does not name,
        // keeps its default of on.
        assert !configuration.formatterJavaEnabled && configuration.formatterSqlEnabled && configuration.formatterGroovyEnabled
        def header = configuration.licenseHeaderConfigurations.first()
        assert configuration.licenseHeaderConfigurations.size() == 1
        // The includes value is split on commas with the spaces trimmed, and the absent excludes
        // key gives [''], not an empty list.
        assert [header.name, header.headerContent, header.includes, header.excludes, header.delimiter] ==
                ['main', '/* main */', ['src/**/*.java', 'src/**/*.js'], [''], 'import']
    }

    @Test
    void a_header_without_its_file_fails() {
        temp.newFile('bonita-base.properties').text = 'formatter.license.header.missing.delimiter=package'

        assert shouldFail(IllegalArgumentException) { BonitaBaseConfiguration.readFromConfigurationFile(project()) }
                .message.contains('missing.license_header does not exists')
    }
}
