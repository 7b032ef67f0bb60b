/*
 * Holds a user-supplied closure for adding resources to a page.
 */
package com.telnevio.gradle.uidesigner

class UIDPageExtension {
    /**
     * A closure to add resources.
     */
    Closure resources
}
