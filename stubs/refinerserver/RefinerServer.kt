// Replacement for the survey SDK's remote server (the Refiner API, unreachable here): a JDK HttpServer on
// localhost serving the eight POST endpoints under /mobile-sdk/v1/{project}/ and the survey page the SDK's
// WebView loads. It holds the forms of stubs/refinerserver/forms.json and keeps contacts, events, screens,
// views, dismissals and submitted answers in memory. Point the SDK at it with the system property
// io.refiner.url (see Environment.url).
package refinerserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

/**
 * Answers the survey SDK's calls from memory. handle checks the project segment and serves the
 * survey page for a GET to survey-page. It passes POST bodies, under a lock, to answer. answer
 * records the call and returns a form from due that the event or screen triggers, or, for ping,
 * the screen or audience. due drops a form once the same contact has viewed, dismissed or fully
 * submitted it. A request without an Authorization header is accepted. Only an unknown bearer
 * token is refused, and tokens exist only after identify-user. Nothing is written back to
 * forms.json, so all recorded state is lost with the instance.
 */
class RefinerServer(formsFile: File = File("stubs/refinerserver/forms.json")) : AutoCloseable {
    /** What a contact (null: not identified) did with a form, an event or a screen. */
    data class Hit(val contact: String?, val name: String)
    data class Submission(val contact: String?, val form: String, val data: JsonElement, val account: JsonElement,
                          val partial: Boolean, val screen: String?)

    val project: String
    val forms: Map<String, JsonObject>
    val contacts = mutableMapOf<String, JsonElement>()
    val events = mutableListOf<Hit>()
    val screens = mutableListOf<Hit>()
    val views = mutableListOf<Hit>()
    val dismissals = mutableListOf<Hit>()
    val submissions = mutableListOf<Submission>()
    private val tokens = mutableMapOf<String, String>()
    private var server: HttpServer? = null

    init {
        val data = Json.parseToJsonElement(formsFile.readText()).jsonObject
        project = data.string("project")!!
        forms = data["forms"]!!.jsonArray.associate { it.jsonObject.string("uuid")!! to it.jsonObject }
    }

    /** Starts on a free localhost port and returns the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/mobile-sdk/v1/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    override fun close() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.removePrefix("/mobile-sdk/v1/").split("/")
        if (parts.size != 2 || parts[0] != project) return reply(exchange, 404, "text/plain", "unknown project")
        if (exchange.requestMethod == "GET" && parts[1] == "survey-page") {
            val form = forms[exchange.requestURI.query?.substringAfter("form=")]
                ?: return reply(exchange, 404, "text/plain", "unknown form")
            return reply(exchange, 200, "text/html", page(form))
        }
        if (exchange.requestMethod != "POST") return reply(exchange, 405, "text/plain", "POST only")
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (bearer != null && bearer !in tokens) return reply(exchange, 401, "text/plain", "unknown token")
        val answer = synchronized(this) { answer(parts[1], body, body.string("contact_remote_id")) }
            ?: return reply(exchange, 404, "text/plain", "unknown endpoint")
        reply(exchange, 200, "application/json", answer.toString())
    }

    /** The BaseResponse for one call: a form that is due (or forced) as component data, else nothing. */
    private fun answer(endpoint: String, body: JsonObject, contact: String?): JsonObject? {
        var token: String? = null
        val form: JsonObject? = when (endpoint) {
            "identify-user" -> {
                val id = body.string("contact_remote_id")!!
                contacts[id] = body["contact_attributes"] ?: JsonNull
                token = tokens.entries.firstOrNull { it.value == id }?.key ?: UUID.randomUUID().toString().also { tokens[it] = id }
                null
            }
            "track-event" -> body.string("event_name")!!.let { event ->
                events += Hit(contact, event)
                due(contact).firstOrNull { event in it.list("trigger_events") }
            }
            "track-screen" -> body.string("screen_name")!!.let { screen ->
                screens += Hit(contact, screen)
                due(contact).firstOrNull { screen in it.list("trigger_screens") }
            }
            "ping" -> due(contact).firstOrNull { body.string("screen_name") in it.list("trigger_screens") || matches(it, contact) }
            "show-form" -> forms[body.string("form_uuid")]?.takeIf {
                body["force_form_view"]?.jsonPrimitive?.booleanOrNull == true || it in due(contact)
            }
            "mark-form-as-shown" -> null.also { views += Hit(contact, body.string("form_uuid")!!) }
            "dismiss-form" -> null.also { dismissals += Hit(contact, body.string("form_uuid")!!) }
            "submit-form" -> null.also {
                submissions += Submission(contact, body.string("form_uuid")!!, body["contact_attributes"] ?: JsonNull,
                    body["account_attributes"] ?: JsonNull, body["is_partial_submit"]!!.jsonPrimitive.booleanOrNull!!,
                    body.string("screen_name"))
            }
            else -> return null
        }
        return buildJsonObject {
            put("component", form?.string("component"))
            put("component_data", form?.let { buildJsonObject { put("uuid", it["uuid"]!!); put("config", it["config"] ?: JsonObject(emptyMap())) } } ?: JsonNull)
            put("message", if (form == null) "ok" else null)
            put("on_screen_delay", form?.get("on_screen_delay")?.jsonPrimitive?.intOrNull)
            put("styles", form?.string("styles"))
            put("backdrop_close", form?.get("backdrop_close")?.jsonPrimitive?.booleanOrNull ?: true)
            put("token", token)
        }
    }

    /** Forms the contact has not yet seen, dismissed or submitted. */
    private fun due(contact: String?): List<JsonObject> = forms.values.filter { form ->
        val uuid = form.string("uuid")
        (views + dismissals).none { it.contact == contact && it.name == uuid } &&
            submissions.none { it.contact == contact && it.form == uuid && !it.partial }
    }

    /** A form with an audience is due for a contact whose attributes hold every audience value. */
    private fun matches(form: JsonObject, contact: String?): Boolean {
        val audience = form["audience"]?.jsonObject ?: return false
        val attributes = contacts[contact] as? JsonObject ?: return false
        return audience.isNotEmpty() && audience.all { (key, value) -> attributes[key] == value }
    }

    private fun reply(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.list(key: String) = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()

    /** The survey page: one question at a time; it reports to the SDK through window.RefinerSurvey.postMessage. */
    private fun page(form: JsonObject) = """<!doctype html>
<html><head><meta name="viewport" content="width=device-width,initial-scale=1">
<style>body{margin:0;font-family:sans-serif;background:transparent}
#sheet{position:fixed;bottom:0;left:0;right:0;background:#fff;border-radius:16px 16px 0 0;padding:16px}
#close{float:right}</style></head>
<body><div id="sheet"><button id="close">&#215;</button><h3 id="title"></h3><p id="text"></p>
<div id="input"></div><button id="next">Next</button></div>
<script>
const form = ${form.toString().replace("</", "<\\/")};
const sheet = document.getElementById('sheet'), input = document.getElementById('input');
const answers = {}; let index = 0, value = null;
function post(message) { if (window.RefinerSurvey) window.RefinerSurvey.postMessage(JSON.stringify(message)); }
function dimensions() {
  post({name: 'updateDimensions', dimensions: {width: String(sheet.offsetWidth), height: String(sheet.offsetHeight)}});
}
function close() { post({name: 'closingStarted'}); sheet.style.display = 'none'; post({name: 'closingFinished'}); }
function show() {
  const question = form.questions[index];
  document.getElementById('title').textContent = form.config.title;
  document.getElementById('text').textContent = question.text;
  value = null; input.innerHTML = '';
  if (question.type === 'rating') {
    for (let score = 0; score <= 10; score++) {
      const button = document.createElement('button');
      button.textContent = score; button.onclick = () => { value = score; };
      input.appendChild(button);
    }
  } else {
    const area = document.createElement('textarea');
    area.oninput = () => { value = area.value; };
    input.appendChild(area);
  }
  post({name: 'navigatedTo', navigatedTo: {formUuid: form.uuid, element: question,
    progress: {index: index, count: form.questions.length}}});
  dimensions();
}
document.getElementById('next').onclick = () => {
  answers[form.questions[index].id] = value;
  const last = index === form.questions.length - 1;
  post({name: 'addToQueue', queueThis: [{action: last ? 'submitForm' : 'partialSubmitForm', formUuid: form.uuid, data: answers}]});
  if (last) close(); else { index++; show(); }
};
document.getElementById('close').onclick = () => {
  post({name: 'addToQueue', queueThis: [{action: 'dismissForm', formUuid: form.uuid}]});
  close();
};
show();
</script></body></html>
"""
}
