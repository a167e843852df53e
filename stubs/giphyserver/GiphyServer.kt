// Replacement for the Giphy API (a remote service that can't be had here): a JDK HttpServer on localhost serving the
// two calls the picker's client makes, GET v1/stickers/trending and GET v1/stickers/search (api_key required, limit,
// offset, rating; search matches every word of q against a GIF's title and tags), paged as the API pages, and the GIFs
// themselves under media/. The GIFs are the placeholder stickers of stubs/giphyserver/gifs.json (a coloured shape
// blinking between two colours), encoded here with javax.imageio. Point the client at it with the system property
// giphy.url (Giphy.BASE_URL_PROPERTY).
package giphyserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import javax.imageio.metadata.IIOMetadataNode

class GiphyServer(dataFile: File = File("stubs/giphyserver/gifs.json")) : AutoCloseable {
    class Gif(val id: String, val title: String, val tags: List<String>, val rating: String, val shape: String, val colors: List<String>)

    val gifs: List<Gif> = Gson().fromJson(dataFile.readText(), Array<Gif>::class.java).toList()
    /** The requests served: path and query. */
    val requests = mutableListOf<String>()
    /**
     * Serves plain HTTP on a free loopback port chosen at start, unlike the real Giphy API, which
     * is reached over HTTPS at a fixed host. The url property reports that port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/v1/stickers/") { exchange -> exchange.use { serveList(it) } }
        server.createContext("/media/") { exchange -> exchange.use { serveMedia(it) } }
        server.start()
    }

    private fun serveList(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        synchronized(requests) { requests += "${exchange.requestURI.path}?${exchange.requestURI.rawQuery}" }
        if (params["api_key"].isNullOrEmpty()) return send(exchange, 401, """{"message":"No API key found in request"}""")
        val allowed = params["rating"]?.let { RATINGS.subList(0, RATINGS.indexOf(it.lowercase()) + 1) } ?: RATINGS
        var found = gifs.filter { it.rating in allowed }
        when (exchange.requestURI.path.removePrefix("/v1/stickers/")) {
            "trending" -> {}
            "search" -> {
                val words = params["q"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
                found = found.filter { gif ->
                    val text = (gif.tags + gif.title.lowercase().split(' ')).toSet()
                    words.isNotEmpty() && words.all { it in text }
                }
            }
            else -> return send(exchange, 404, """{"message":"Not found"}""")
        }
        val offset = params["offset"]?.toIntOrNull() ?: 0
        val limit = params["limit"]?.toIntOrNull() ?: 25
        val page = found.drop(offset).take(limit)
        // Each result carries only type, id, title, rating, two renditions and analytics URLs. The
        // real API's result objects hold many more fields and renditions.
        val data = page.joinToString(",") { gif ->
            val media = "${url}media/${gif.id}"
            """{"type":"gif","id":"${gif.id}","title":"${gif.title}","rating":"${gif.rating}",
               "images":{"fixed_width":{"url":"$media/200w.gif","width":"$PREVIEW","height":"$PREVIEW"},
                         "original":{"url":"$media/giphy.gif","width":"$ORIGINAL","height":"$ORIGINAL"}},
               "analytics":{"onload":{"url":"$media/onload"},"onclick":{"url":"$media/onclick"},"onsent":{"url":"$media/onsent"}}}"""
        }
        send(exchange, 200, """{"data":[$data],"pagination":{"total_count":${found.size},"count":${page.size},"offset":$offset},
            "meta":{"status":200,"msg":"OK"}}""")
    }

    private fun serveMedia(exchange: HttpExchange) {
        val (id, name) = exchange.requestURI.path.removePrefix("/media/").split('/').let { it[0] to it.getOrElse(1) { "" } }
        val gif = gifs.firstOrNull { it.id == id }
        // Only the two rendition files are served. The analytics URLs handed out in the list
        // responses get a 404 here, whereas the real service accepts these pings.
        val size = when (name) { "200w.gif" -> PREVIEW; "giphy.gif" -> ORIGINAL; else -> 0 }
        if (gif == null || size == 0) return send(exchange, 404, "")
        val frames = gif.colors.map { draw(gif.shape, Color.decode(it), size) }
        exchange.responseHeaders.add("Content-Type", "image/gif")
        val bytes = encodeGif(frames, 500)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = JsonParser.parseString(body.ifEmpty { "{}" }).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)

    companion object {
        private val RATINGS = listOf("y", "g", "pg", "pg-13", "r")
        private const val PREVIEW = 100
        private const val ORIGINAL = 200

        private fun draw(shape: String, color: Color, size: Int): BufferedImage {
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color.WHITE
            g.fillRect(0, 0, size, size)
            g.color = color
            val m = size / 8
            when (shape) {
                "circle" -> g.fillOval(m, m, size - 2 * m, size - 2 * m)
                "diamond" -> g.fillPolygon(intArrayOf(size / 2, size - m, size / 2, m), intArrayOf(m, size / 2, size - m, size / 2), 4)
                else -> g.fillRect(m, m, size - 2 * m, size - 2 * m)
            }
            g.dispose()
            return image
        }

        /** An endlessly looping GIF of [frames], each shown [delayMillis]. */
        fun encodeGif(frames: List<BufferedImage>, delayMillis: Int): ByteArray {
            val writer = ImageIO.getImageWritersByFormatName("gif").next()
            val out = ByteArrayOutputStream()
            ImageIO.createImageOutputStream(out).use { stream ->
                writer.output = stream
                writer.prepareWriteSequence(null)
                for (frame in frames) {
                    val metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null)
                    val format = metadata.nativeMetadataFormatName
                    val root = metadata.getAsTree(format) as IIOMetadataNode
                    val control = IIOMetadataNode("GraphicControlExtension").apply {
                        setAttribute("disposalMethod", "none")
                        setAttribute("userInputFlag", "FALSE")
                        setAttribute("transparentColorFlag", "FALSE")
                        setAttribute("delayTime", (delayMillis / 10).toString())
                        setAttribute("transparentColorIndex", "0")
                    }
                    val loop = IIOMetadataNode("ApplicationExtensions").apply {
                        appendChild(IIOMetadataNode("ApplicationExtension").apply {
                            setAttribute("applicationID", "NETSCAPE")
                            setAttribute("authenticationCode", "2.0")
                            userObject = byteArrayOf(1, 0, 0)
                        })
                    }
                    root.appendChild(control)
                    root.appendChild(loop)
                    metadata.setFromTree(format, root)
                    writer.writeToSequence(IIOImage(frame, null, metadata), null)
                }
                writer.endWriteSequence()
            }
            writer.dispose()
            return out.toByteArray()
        }
    }
}
