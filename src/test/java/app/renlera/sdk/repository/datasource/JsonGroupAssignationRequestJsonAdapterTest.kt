/*
 * Checks that the Moshi adapter for JsonGroupAssignationRequest reads back a request equal to the
 * one it wrote, with a null type kept. It must also throw JsonDataException when assign is null or
 * name is missing.
 */
package app.renlera.sdk.repository.datasource

import app.network.moshi
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonGroupAssignationRequestJsonAdapterTest {
    private val adapter = JsonGroupAssignationRequestJsonAdapter(moshi)

    @Test
    fun writesAndReadsARequest() {
        val request = JsonGroupAssignationRequest(assign = true, type = null, name = "pro", properties = hashMapOf("seats" to "3"))
        assertEquals(request, adapter.fromJson(adapter.toJson(request)))
    }

    @Test
    fun refusesANullOrMissingRequiredField() {
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"assign":null,"name":"pro"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"assign":true}""") }
    }
}
