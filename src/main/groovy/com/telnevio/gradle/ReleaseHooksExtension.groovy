/*
 * Collects file names passed to updateFiles, appending them in call order and keeping duplicates.
 */
package com.telnevio.gradle

/**
 * Extension allowing to register specific files to update
 */
class ReleaseHooksExtension {

    List<String> filesToUpdate = []

    /**
     * Add specific files to update on release
     */
    def updateFiles(String... files) {
        filesToUpdate.addAll(files)
    }

}
