/*
 * Stand-in of the UI Designer backend webapp, for running the plugins here. It serves, on localhost
 * at SERVER_PORT, only what the plugins call, over the DESIGNER_WORKSPACE_*_DIR folders it is given:
 * the list of pages, the export of an artifact folder as a zip, and the migration of every artifact
 * (its json's designerVersion set to this backend's version). Errors answer {"type", "message"}.
 * It has no editor: /bonita answers with a line that names what the workspace holds.
 */
package org.telnevio.web.uidesigner

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DesignerBackend {

    static final String VERSION = DesignerBackend.package.implementationVersion

    static void main(String[] args) {
        def env = System.getenv()
        Map<String, File> folders = [page    : new File(env.DESIGNER_WORKSPACE_PAGES_DIR),
                                     fragment: new File(env.DESIGNER_WORKSPACE_FRAGMENTS_DIR),
                                     widget  : new File(env.DESIGNER_WORKSPACE_WIDGETS_DIR)]
        def server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, env.SERVER_PORT as int), 0)
        handle(server, '/bonita') { HttpExchange exchange ->
            answer(exchange, 200, 'text/plain', "UI Designer stand-in ${VERSION}: ${folders.collectEntries { type, folder -> [type, artifacts(folder)*.name] }}\n".bytes)
        }
        handle(server, '/bonita/rest/pages') { HttpExchange exchange ->
            answer(exchange, 200, 'application/json', JsonOutput.toJson(artifacts(folders.page).collect { [id: it.name, type: 'page'] }).bytes)
        }
        handle(server, '/bonita/export/') { HttpExchange exchange ->
            def (type, id) = exchange.requestURI.path.substring('/bonita/export/'.length()).tokenize('/')
            def folder = folders[type] ? new File(folders[type], id ?: '') : null
            // An artifact is known by its descriptor, <id>/<id>.json.
            if (!folder || !new File(folder, "${id}.json").file) {
                return error(exchange, 404, 'NotFoundException', "No ${type} with id ${id}")
            }
            answer(exchange, 200, 'application/zip', zip(folder))
        }
        handle(server, '/bonita/rest/migration') { HttpExchange exchange ->
            if (exchange.requestMethod != 'POST') {
                return error(exchange, 405, 'MethodNotAllowedException', "${exchange.requestMethod} is not allowed")
            }
            def migrated = folders.values().collectMany { artifacts(it) }.collect { migrate(it) }
            answer(exchange, 200, 'application/json', JsonOutput.toJson(migrated).bytes)
        }
        server.start()
        println "UI Designer stand-in ${VERSION} listening on ${server.address}"
    }

    private static void handle(HttpServer server, String path, Closure handler) {
        server.createContext(path) { HttpExchange exchange ->
            try {
                handler(exchange)
            } catch (Exception e) {
                error(exchange, 500, e.class.simpleName, e.message)
            } finally {
                exchange.close()
            }
        }
    }

    private static List<File> artifacts(File folder) {
        (folder.listFiles()?.findAll { it.directory } ?: []).sort { it.name }
    }

    /** Sets the artifact's designerVersion to this backend's version and writes its json back. */
    private static String migrate(File artifact) {
        def descriptor = new File(artifact, "${artifact.name}.json")
        def json = new JsonSlurper().parse(descriptor)
        json.designerVersion = VERSION
        descriptor.text = JsonOutput.prettyPrint(JsonOutput.toJson(json))
        artifact.name
    }

    private static byte[] zip(File folder) {
        def bytes = new ByteArrayOutputStream()
        new ZipOutputStream(bytes).withCloseable { out ->
            folder.eachFileRecurse(groovy.io.FileType.FILES) { file ->
                out.putNextEntry(new ZipEntry(folder.toPath().relativize(file.toPath()).toString()))
                out << file.bytes
                out.closeEntry()
            }
        }
        bytes.toByteArray()
    }

    private static void error(HttpExchange exchange, int code, String type, String message) {
        answer(exchange, code, 'application/json', JsonOutput.toJson([type: type, message: message]).bytes)
    }

    private static void answer(HttpExchange exchange, int code, String contentType, byte[] body) {
        exchange.responseHeaders.add('Content-Type', contentType)
        exchange.sendResponseHeaders(code, body.length)
        exchange.responseBody.write(body)
    }
}
