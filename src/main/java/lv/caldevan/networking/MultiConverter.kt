package lv.caldevan.networking

import java.lang.reflect.Type
import lv.caldevan.core.network.Json
import lv.caldevan.core.network.Xml
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads a response with the JSON converter when the service method carries @Json and with the XML
 * converter when it carries @Xml. Other methods are left to the next converter factory.
 */
class MultiConverter(private val json: Converter.Factory, private val xml: Converter.Factory) : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        when {
            // @Json is checked first, so a method carrying both annotations is read as JSON.
            annotations.any { it is Json } -> json.responseBodyConverter(type, annotations, retrofit)
            annotations.any { it is Xml } -> xml.responseBodyConverter(type, annotations, retrofit)
            else -> null
        }
}
