/*
 * Models a major.minor.patch version with an optional trailing dev tag and a snapshot flag. parse
 * builds one from a tag string, toString renders it back, and compareTo orders versions
 * numerically and then puts dev-tagged ones first.
 */
package com.telnevio.gradle.release.domain

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class Version implements Comparable<Version> {
    String devTag = ''
    int major
    int minor
    int patch
    boolean snapshot = false

    static Version version(int major, int minor, int patch) {
        new Version(major: major, minor: minor, patch: patch)
    }

    static Version parse(String tag) {
        // The unanchored match keeps whatever follows the patch as devTag: "1.2.3-rc1" gives
        // "-rc1", and "1.2.3" gives "".
        def groups = tag =~ '(\\d+)\\.(\\d+)\\.(\\d+)(.*)?'
        new Version(major: groups[0][1].toInteger(), minor: groups[0][2].toInteger(), patch: groups[0][3].toInteger(),
                devTag: groups[0][4])
    }

    boolean isDevTag() {
        !devTag.isEmpty()
    }

    String toString() {
        "${major}.${minor}.${patch}${devTag}${snapshot ? '-SNAPSHOT' : ''}"
    }


    @Override
    int compareTo(Version o) {
        def result = major <=> o.major
        if (result == 0) {
            result = minor <=> o.minor
        }
        if (result == 0) {
            result = patch <=> o.patch
        }
        // with equal numbers, a version with a dev tag sorts before one without
        if (result == 0) {
            // For 1.0.0-rc1 against 1.0.0, false <=> true gives -1; the snapshot flag plays no
            // part in ordering.
            result = o.isDevTag() <=> this.isDevTag()
        }
        return result
    }
}
