/*
 * Converts JsonGroupAssignationRequest to and from JSON objects with Moshi, handing each field to
 * an adapter taken from the Moshi instance at construction. Reading matches each key against the
 * shared options table and collects values in locals before building the request, so field order
 * in the input does not matter. Writing emits all four keys in a fixed order.
 */
package app.renlera.sdk.repository.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class JsonGroupAssignationRequestJsonAdapter(moshi : Moshi) : JsonAdapter<JsonGroupAssignationRequest>() {

    private val `assignAdapter` : JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "assign")
    private val `typeAdapter` : JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "type")
    private val `nameAdapter` : JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "name")
    private val `propertiesAdapter` : JsonAdapter<HashMap<String, Any?>?> = moshi.adapter(
        Types.newParameterizedType(HashMap::class.java, String::class.java, Any::class.java), emptySet(),
        "properties"
    )

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("JsonGroupAssignationRequest").append(')')
    }

    override fun fromJson(reader : JsonReader) : JsonGroupAssignationRequest {
        var `assign`: Boolean? = null
        var `type`: String? = null
        var `name`: String? = null
        var `properties`: HashMap<String, Any?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key; for
            // {"name":"g","assign":true,"x":1} the branches run 2, 0, then -1, leaving type and
            // properties null.
            when (reader.selectName(options)) {
                // A JSON null for assign is rejected here, while a missing assign key is rejected
                // only after the loop.
                0 -> `assign` = assignAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assign",
                        "assign", reader)
                // type and properties accept null and may be absent; a repeated key overwrites the
                // earlier value, so the last one wins.
                1 -> `type` = typeAdapter.fromJson(reader)
                2 -> `name` = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                3 -> `properties` = propertiesAdapter.fromJson(reader)
                -1 -> reader.run {
                    skipName()
                    skipValue()
                }
            }
        }
        reader.endObject()
        return JsonGroupAssignationRequest(
                `assign` = `assign` ?: throw Util.missingProperty("assign", "assign", reader),
                `type` = `type`,
                `name` = `name` ?: throw Util.missingProperty("name", "name", reader),
                `properties` = `properties`)
    }

    override fun toJson(writer : JsonWriter, value: JsonGroupAssignationRequest?): Unit = writer.run {
        // A null request is refused instead of being written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        beginObject()
        name("assign")
        assignAdapter.toJson(writer, value.assign)
        name("type")
        typeAdapter.toJson(writer, value.type)
        name("name")
        nameAdapter.toJson(writer, value.name)
        name("properties")
        propertiesAdapter.toJson(writer, value.properties)
        endObject()
    }

    companion object {
        /**
         * The positions here are the indices matched in fromJson, so reordering these names
         * without changing those branches would route values to the wrong fields.
         */
        private val options : JsonReader.Options = JsonReader.Options.of("assign", "type", "name",
            "properties")

    }
}
