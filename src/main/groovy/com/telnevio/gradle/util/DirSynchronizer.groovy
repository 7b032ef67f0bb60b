/*
 * Mirrors changes from one or more source directories into matching target directories from a
 * background thread. startWatchThread registers every directory under each source with one shared
 * WatchService, then hands it to a daemon thread that runs synchronizeChanges, which waits for
 * events without end. Each event becomes an absolute source path. getRelatedDir matches that path
 * to its DirToSynchronize, the path is mapped to the same relative spot under the target, and a
 * create, delete or modify handler copies or removes it there. An exception that escapes the loop
 * is logged and stops synchronization.
 */
package com.telnevio.gradle.util

import org.gradle.api.logging.Logger

import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING
import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY

class DirSynchronizer {

    /**
     * Registration finishes on the calling thread before the watcher starts, so changes made after
     * this returns are already queued. The thread is a daemon, so it never keeps the JVM alive.
     */
    static Thread startWatchThread(Logger logger, DirToSynchronize... dirsToSynchronize) {
        def watchService = FileSystems.getDefault().newWatchService()
        dirsToSynchronize.each {
            watchDir(it.fromDir, watchService, logger)
        }
        def thread = new Thread({
            try {
                synchronizeChanges(watchService, logger, dirsToSynchronize)
            } catch (Throwable e) {
                logger.error("Error happened while synchronizing, synchronization stopped", e)
            }
        }, "changes-watcher")
        thread.setDaemon(true)
        thread.start()
        logger.info("Started thread {}, watching {} directories", thread.name, dirsToSynchronize.size())
        return thread
    }

    /**
     * A WatchService key covers only one directory level, so the root and every nested directory
     * are registered separately.
     */
    private static void watchDir(Path dir, WatchService watchService, Logger logger) {
        Files.walk(dir).forEach { file ->
            if (file.toFile().isDirectory()) {
                logger.debug("watching: " + file.toAbsolutePath())
                file.register(watchService, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY)
            }
        }
    }

    /**
     * take blocks until a registered directory has events. Each key must be reset after its batch,
     * or it is never queued again and its directory goes silent. The loop only ends through an
     * exception.
     */
    static void synchronizeChanges(WatchService watchService, Logger logger, DirToSynchronize... dirsToSynchronize) {
        while (true) {
            def watchKey = watchService.take()
            for (event in watchKey.pollEvents()) {
                handleEvent(watchService, logger, watchKey, event, dirsToSynchronize)
            }

            watchKey.reset()
        }
    }

    /**
     * The event context is a name relative to the watched directory, so it is resolved against the
     * key's watchable. Example: with fromDir /a/src and intoDir /b/out, an event for y.txt in
     * /a/src/x gives from /a/src/x/y.txt and into /b/out/x/y.txt. isDirectory is read from disk at
     * this moment, so a deleted entry reads as false.
     */
    static handleEvent(WatchService watchService, Logger logger, WatchKey watchKey, WatchEvent<?> event, DirToSynchronize... dirsToSynchronize) {
        if (!(event.context() instanceof Path)) {
            return null
        }
        def from = (watchKey.watchable() as Path).resolve(event.context() as Path).toAbsolutePath()
        def dirToSynchronize = getRelatedDir(logger, from, dirsToSynchronize)
        if (!dirToSynchronize) return null

        def into = dirToSynchronize.intoDir.resolve(dirToSynchronize.fromDir.relativize(from)).toAbsolutePath()
        def isDirectory = from.toFile().isDirectory()
        logger.debug("Event: ${event.kind()} on $from")
        switch (event.kind()) {
            case ENTRY_CREATE:
                return handleCreate(watchService, isDirectory, into, dirToSynchronize, from, logger)

            case ENTRY_DELETE:
                return handleDelete(into, logger)

            case ENTRY_MODIFY:
                return handleModify(isDirectory, logger, from, into)

            default:
                return logger.info("unknown key: ${event.kind()} from $from")
        }
    }

    /**
     * The first source dir that contains the path wins. The regex must match the whole name (==~)
     * of the top-level entry under fromDir, not the changed file's own name. A mismatch returns
     * null without trying the remaining dirs.
     */
    static DirToSynchronize getRelatedDir(Logger logger, Path path, DirToSynchronize... dirsToSynchronize) {
        for (DirToSynchronize dir : dirsToSynchronize) {
            Path parent = getParentOfPathInDir(path, dir)
            if (parent) {
                if (!(parent.toFile().name ==~ dir.filesToWatchRegex)) {
                    logger.debug("file $path but it does not match the regex, $parent.fileName does not match $dir.filesToWatchRegex")
                    return null
                }
                return dir
            }
        }
        logger.debug("file $path changed but no directory associated found")
        dirsToSynchronize.each {
            logger.debug("synced dir: ${it.fromDir.toAbsolutePath()}")
        }
        return null
    }

    // Returns the ancestor of path (or path itself) that sits directly inside the synchronized source dir
    static Path getParentOfPathInDir(Path path, DirToSynchronize dirToSynchronize) {
        // Example: with fromDir /a/src and path /a/src/x/y.txt, the loop climbs until the parent
        // equals /a/src and returns /a/src/x. Reaching the root gives null. Paths are compared for
        // equality, so both must be in the same absolute or relative form.
        Path parent = path
        while (parent.parent != null) {
            if (dirToSynchronize.fromDir == parent.parent) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * A modified directory is replaced whole: the target tree is deleted and copied again from the
     * source.
     */
    private static void handleModify(boolean directory, Logger logger, Path from, Path into) {
        if (!directory) {
            logger.info("Copy file from $from to $into")
            Files.copy(from, into, REPLACE_EXISTING)
        } else {
            logger.info("Replace dir from $from to $into")
            into.deleteDir()
            copyFolder(from, into)
        }
    }

    private static handleDelete(Path into, Logger logger) {
        // A delete event for something never copied does nothing and returns null.
        if (into.toFile().exists()) {
            Files.delete(into)
            return logger.info("Delete file $into")
        }
        return null
    }

    private static void handleCreate(WatchService watchService, boolean directory, Path into,
                                     DirToSynchronize dirToSynchronize, Path from, Logger logger) {
        // The source contents are copied at once because files may already exist before any event
        // for them arrives.
        if (directory) {
            into.toFile().mkdir()
            from.register(watchService, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY)
            copyFolder(from, into)
            logger.info("Created dir $into")
        } else {
            Files.copy(from, into, REPLACE_EXISTING)
            logger.info("Created file $into")
        }
    }

    static void copyFolder(Path src, Path dest) throws IOException {
        // Files.walk yields src first and parents before children, so each target's parent
        // directory exists before its entries are copied.
        Files.walk(src).forEach {
            Files.copy(it, dest.resolve(src.relativize(it)), REPLACE_EXISTING)
        }
    }
}
