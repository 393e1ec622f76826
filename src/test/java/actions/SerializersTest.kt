/*
 * Checks by JSON round trips that the list serializer and the insertion-ordered map serializer
 * give back what they were given, and that the boolean-array serializer does the same. It also
 * checks that the nullable descriptor wrapper takes its base's serial name plus a question mark.
 * The wrapper must equal another wrapper of an equal base, and differ from the bare base and from
 * a wrapper of another type.
 */
package actions

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test

class SerializersTest {
    @Test
    fun listRoundTrips() {
        val s = ArrayListSerializer(String.serializer())
        val list = listOf("b", "a", "c")
        assertEquals(list, Json.decodeFromString(s, Json.encodeToString(s, list)))
    }

    @Test
    fun mapRoundTripsInInsertionOrder() {
        val s = LinkedHashMapSerializer(String.serializer(), Int.serializer())
        val json = Json.encodeToString(s, linkedMapOf("z" to 1, "a" to 2, "m" to 3))
        // The encoded text keeps the order z, a, m, so entries are written in the map's iteration
        // order, not sorted by key.
        assertEquals("""{"z":1,"a":2,"m":3}""", json)
        assertEquals(listOf("z" to 1, "a" to 2, "m" to 3), Json.decodeFromString(s, json).toList())
    }

    @Test
    fun booleanArrayRoundTrips() {
        val a = booleanArrayOf(true, false, false, true)
        assertArrayEquals(a, Json.decodeFromString(BooleanArraySerializer, Json.encodeToString(BooleanArraySerializer, a)))
    }

    @Test
    fun nullableDescriptorNameAndEquality() {
        val base = String.serializer().descriptor
        val n = NullableSerialDescriptor(base)
        assertEquals("kotlin.String?", n.serialName)
        assertEquals(NullableSerialDescriptor(String.serializer().descriptor), n)
        assertNotEquals(n, base)
        assertNotEquals(n, NullableSerialDescriptor(Int.serializer().descriptor))
    }
}
