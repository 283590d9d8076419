// Stand-in for the fleet portal's index.php API, which can't be reached from here. It serves every endpoint of
// networking/services/* and alerts/PastAlertsApiService on a free local port, from in-memory state loaded from
// portal.json beside it; times in that file are minutes before now. Logins set a session cookie; other requests
// without a valid session get 403. Saves and deletes change the state; dates and devices in a query filter the reply.
package portal

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

class PortalStandIn(dataFile: File = File("stubs/portal/portal.json")) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    /** The moment that the data file's "minutes before now" count from, in epoch seconds. */
    val now = Instant.now().epochSecond
    private val zone = ZoneId.systemDefault()
    private val sessions = mutableMapOf<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Push tokens stored through register_gcm: token to uuid and app. */
    val tokens = mutableMapOf<String, Pair<String, String>>()
    /** Every request's query string, in order. */
    val requests = mutableListOf<String>()
    /** While set, every request gets HTTP 500. */
    @Volatile var failing = false

    val url get() = "http://127.0.0.1:${server.address.port}"

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    private fun device(regNo: String?) = list("devices").firstOrNull { it["regNo"].asString == regNo }
    private fun deviceById(id: String?) = list("devices").firstOrNull { it["id"].asString == id }
    private fun time(item: JsonObject, key: String = "minutesAgo") = now - item[key].asLong * 60
    private fun localTime(epochSeconds: Long) = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), zone)
    private fun String.xml() = replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
    private fun attrs(vararg pairs: Pair<String, Any?>) =
        pairs.filter { it.second != null }.joinToString(" ") { "${it.first}=\"${it.second.toString().xml()}\"" }

    fun start(): PortalStandIn = apply {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { answer(exchange) }
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Ends every session, as the portal does when they time out. */
    @Synchronized fun expireSessions() = sessions.clear()

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty()
        requests.add(query)
        val params = parse(query) + parse(exchange.requestBody.readBytes().decodeToString())
        val user = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim().substringAfter("PHPSESSID=", "") }.firstNotNullOfOrNull { sessions[it] }
        val (code, body) = when {
            failing -> 500 to "server error"
            params["app"] == "LoginApi" && params["authorising"] == "1" -> login(exchange, params["user"], params["pass"])
            params["app"] == "LoginApi" -> 200 to gson.toJson(loginStatus(user))
            user == null -> 403 to "session expired"
            else -> try { 200 to route(params) } catch (e: Exception) { 500 to e.toString() }
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parse(text: String) = text.split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    private fun loginStatus(user: String?): Map<String, String> {
        val account = list("users").firstOrNull { it["name"].asString == user }
        return mapOf("loginStatus" to if (account == null) "NOT_AUTHENTICATED" else "AUTHENTICATED",
            "passwordStatus" to (account?.get("passwordStatus")?.asString ?: "UNKNOWN"))
    }

    private fun login(exchange: HttpExchange, name: String?, password: String?): Pair<Int, String> {
        val account = list("users").firstOrNull { it["name"].asString == name && it["password"].asString == password }
        if (account == null) return 200 to gson.toJson(loginStatus(null))
        if (account["passwordStatus"].asString == "VALID") {
            val session = UUID.randomUUID().toString()
            sessions[session] = name!!
            exchange.responseHeaders.add("Set-Cookie", "PHPSESSID=$session; Path=/")
        }
        return 200 to gson.toJson(loginStatus(name))
    }

    private fun route(p: Map<String, String>): String = when (p["action"] ?: p["subtool"]) {
        "get_client_config" -> gson.toJson(data["clientConfig"])
        "getposition" -> positions()
        "gethistory" -> if (p["output_type"] == "json") path(p) else history(p)
        "map_routes" -> routes(p)
        "get_checkgps_config" -> gson.toJson(device(p["reg_no"])!!["config"] ?: data["defaultConfig"])
        "save_checkgps_config" -> saveConfig(p)
        "get_alerts" -> gson.toJson(data["alarms"])
        "save_alert" -> saveAlarm(p)
        "delete_alert" -> { data.getAsJsonArray("alarms").removeAll { it.asJsonObject["id"].asString == p["alert_id"] }; "" }
        "get_sent_alert_json" -> sentAlerts(p)
        "register_gcm" -> { tokens[p.getValue("reg_id")] = p.getValue("uuid") to p.getValue("app"); gson.toJson(mapOf("status" to true)) }
        else -> "<html><body>${list("users").size} users</body></html>"
    }

    private fun positions() = list("devices").joinToString("", "<nums>", "</nums>") { d ->
        val gps = d["checkGps"]?.asJsonObject
        val config = d["config"]?.asJsonObject
        val time = time(d)
        "<num ${attrs("lat" to d["lat"], "lon" to d["lon"], "udate" to time, "device_removed" to if (d["removed"].asBoolean) 1 else 0)}>" +
            "<vcar_id>${d["id"]}</vcar_id>" +
            "<extended_car_info ${attrs("carUserName" to d["name"].asString, "carRegNo" to d["regNo"].asString)}/>" +
            (d["voltage"]?.let { "<external_voltage ${attrs("voltage" to it.asString)}/>" } ?: "") +
            (if (gps == null || config == null) "" else "<check_gps_data ${attrs(
                "sensor_type" to gps["sensor_type"].asString, "radius" to gps["radius"].asString,
                "temperature" to gps["temperature"].asString, "voltage" to gps["voltage"].asString,
                "battery_level" to gps["battery_level"].asString,
                "current_button_config" to config["current_Button.Config"], "current_sleep_time" to config["current_Sleep.Time"],
                "user_sleep_time" to config["user_Sleep.Time"], "last_update" to time, "last_position_time" to time,
                "accelerometer_sleep_time" to config["accelerometer_Sleep.Time"],
                "current_accelerometer_wakeupconfig" to config["current_Accelerometer.WakeupConfig"])}/>") +
            "</num>"
    }

    /** The points of a car's track between the dates of "yyyy,MM,dd,…" start and end parameters, whole days. */
    private fun track(p: Map<String, String>): List<JsonObject> {
        val day = { key: String -> p.getValue(key).split(",").let { LocalDate.of(it[0].toInt(), it[1].toInt(), it[2].toInt()) } }
        val from = day("startdate")
        val to = day("enddate")
        return list("tracks").filter { it["regNo"].asString == p["carname"] }.flatMap { it.getAsJsonArray("points").map { it.asJsonObject } }
            .filter { localTime(time(it)).toLocalDate() in from..to }.sortedByDescending { it["minutesAgo"].asLong }
    }

    private val pointTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    private fun history(p: Map<String, String>) = track(p).joinToString("", "<nums><line>", "</line></nums>") {
        "<num ${attrs("lat" to it["lat"], "lon" to it["lon"], "date" to pointTime.format(localTime(time(it))),
            "temperature" to (it["temperature"]?.asString ?: ""), "voltage" to (it["voltage"]?.asString ?: ""),
            "radius" to (it["radius"] ?: 0), "speed" to (it["speed"]?.asString ?: ""), "sensor_type" to (it["sensor_type"]?.asString ?: "gps"),
            "null_position" to 0, "battery_level" to (it["battery_level"]?.asString ?: ""), "position_group" to (it["group"] ?: 0),
            "ignore_path" to 0)}/>"
    }

    private fun path(p: Map<String, String>) = gson.toJson(mapOf("lines" to listOf(mapOf("color" to "#1E88E5",
        "points" to track(p).map { mapOf("lat" to it["lat"].asDouble, "lon" to it["lon"].asDouble, "date" to pointTime.format(localTime(time(it)))) }))))

    private fun routes(p: Map<String, String>): String {
        val day = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val from = LocalDate.parse(p["date_formatted"], day)
        val to = LocalDate.parse(p["date2_formatted"], day)
        val iso = { item: JsonObject, key: String -> localTime(time(item, key)).atZone(zone).toOffsetDateTime().toString() }
        val tag = { name: String, value: Any -> "<$name>$value</$name>" }
        val parts = list("routes").filter { it["regNo"].asString == p["car"] }.flatMap { it.getAsJsonArray("parts").map { it.asJsonObject } }
            .filter { localTime(time(it, "startMinutesAgo")).toLocalDate() in from..to }
        return parts.joinToString("", "<skyfms><route>", "</route></skyfms>") {
            val times = tag("begin_time", iso(it, "startMinutesAgo")) + tag("end_time", iso(it, "endMinutesAgo"))
            when (it["type"].asString) {
                "stop" -> "<route_stopping>$times<point format=\"degrees\">${it["lat"]};${it["lon"]}</point>" +
                    (it["site"]?.let { site -> "<point format=\"object_ref\">${site.asString.xml()}</point>" } ?: "") +
                    (it["address"]?.let { address -> "<point format=\"address\">${address.asString.xml()}</point>" } ?: "") +
                    "</route_stopping>"
                "drive" -> "<route_driving>$times${tag("distance", it["distance"])}</route_driving>"
                else -> "<route_dataloss>$times${tag("distance", it["distance"])}</route_dataloss>"
            }
        }
    }

    private fun saveConfig(p: Map<String, String>): String {
        val device = deviceById(p["vcar_id"])!!
        val config = device.getAsJsonObject("config") ?: JsonObject()
        p["device_name"]?.let { device.addProperty("name", it) }
        p["user_button_config_value"]?.let { config.addProperty("user_Button.Config", it.toInt()) }
        mapOf("user_sleep_time_value" to "user_Sleep.Time", "user_accelerometer_wakeup" to "user_Accelerometer.WakeupConfig",
            "user_1st_accelerometer_wakeup" to "user_1st.Accelerometer.WakeupConfig", "accelerometer_sleep_time_value" to "user_Accelerometer.Sleep.Time",
            "user_1st_activate_minutes" to "user_1st.Activate.Minutes", "user_1st_deactivate_minutes" to "user_1st.Deactivate.Minutes")
            .forEach { (param, key) -> p[param]?.let { config.addProperty(key, it.toInt()) } }
        p["user_sync_wake_minutes"]?.let { config.addProperty("user_Sync.Wake.Minutes", it) }
        p["use_only_gps_positions"]?.let { config.addProperty("use_only_gps_positions", it == "1") }
        if (p.keys.any { it.startsWith("user") || it.startsWith("accel") || it.startsWith("use_") })
            config.addProperty("waitingForUpdate", true)
        return ""
    }

    private fun saveAlarm(p: Map<String, String>): String {
        val alarms = data.getAsJsonArray("alarms")
        val id = p["alert_id"]?.toInt() ?: ((alarms.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1)
        alarms.removeAll { it.asJsonObject["id"].asInt == id }
        alarms.add(gson.toJsonTree(mapOf("id" to id, "car_reg_nos" to listOf(p["carname"]), "fence_id" to null, "event" to p["alert_type"],
            "state" to "active", "loud_fcm" to (p["alert_config[loud_fcm]"] == "1"),
            "working_from" to p["alert_config[working_from]"]?.toInt(), "working_to" to p["alert_config[working_to]"]?.toInt())))
        return gson.toJson(mapOf("success" to "saved", "errorCode" to emptyList<Any>(), "alertId" to id))
    }

    private fun sentAlerts(p: Map<String, String>): String {
        val day = DateTimeFormatter.ofPattern("MMddyyyy")
        val from = LocalDate.parse(p["date_from"], day)
        val to = LocalDate.parse(p["date_to"], day)
        val cars = p["vcar_ids"]?.split(",")
        return gson.toJson(list("sentAlerts")
            .filter { localTime(time(it)).toLocalDate() in from..to && (cars == null || it["vcar_id"].asString in cars) }
            .map { alert -> JsonObject().also { copy -> alert.entrySet().forEach { (k, v) -> copy.add(k, v) }; copy.addProperty("udate", time(alert)) } }
            .onEach { it.addProperty("web", true); it.add("email", null); it.add("phone", null) })
    }
}
