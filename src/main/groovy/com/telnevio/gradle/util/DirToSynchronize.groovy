/*
 * Holds a source directory, a target directory and a regex of files to watch.
 */
package com.telnevio.gradle.util

import groovy.transform.ToString

import java.nio.file.Path

@ToString
class DirToSynchronize {

    Path fromDir
    Path intoDir
    String filesToWatchRegex

}
