/*
 * Checks that versions order number by number, so 1.2.10 follows 1.2.9, that 1.2.10-rc1 comes
 * before 1.2.10, and that a snapshot prints with -SNAPSHOT.
 */
package com.telnevio.gradle.release.domain

import org.junit.Test

class VersionTest {

    @Test
    void versions_order_by_number_then_dev_tag_first() {
        def versions = ['1.10.0', '1.2.10', '1.2.9', '1.2.10-rc1', '0.9.99'].collect { Version.parse(it) }

        assert versions.sort(false)*.toString() == ['0.9.99', '1.2.9', '1.2.10-rc1', '1.2.10', '1.10.0']
        assert Version.parse('1.2.3-rc1').devTag && !Version.parse('1.2.3').devTag
        assert new Version(major: 1, minor: 0, patch: 0, snapshot: true).toString() == '1.0.0-SNAPSHOT'
    }
}
