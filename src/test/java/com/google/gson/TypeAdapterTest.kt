package com.google.gson

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.StringReader
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TypeAdapterTest {
    data class Point(val x: Int, val y: Int)

    object PointAdapter : TypeAdapter() {
        override fun read(`in`: JsonReader): Any =
            `in`.run { beginArray(); Point(nextInt(), nextInt()).also { endArray() } }

        override fun write(out: JsonWriter, value: Any?) {
            val p = value as Point
            out.beginArray().value(p.x.toLong()).value(p.y.toLong()).endArray()
        }
    }

    private val factory = TypeAdapterFactory { _, type -> if (type.rawType == Point::class.java) PointAdapter else null }

    @Test
    fun adapterFromTheFactoryWritesAndReadsAValue() {
        val adapter = factory.create(null, TypeToken.get(Point::class.java))
        val json = StringWriter().also { adapter.write(JsonWriter(it), Point(3, 4)) }.toString()
        assertEquals("[3,4]", json)
        assertEquals(Point(3, 4), adapter.read(JsonReader(StringReader(json))))
        assertNull(factory.create(null, TypeToken.get(String::class.java)))
    }
}
