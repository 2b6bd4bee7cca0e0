/*
 * Wraps a DataOutputStream for writing and a DataInputStream for reading. The matching stream must
 * be present, because the !! makes a write without output, or a read without input, throw.
 * Nullable values go out as an int length, with -1 for null, followed by the data. The read
 * methods expect exactly that layout, in the order the fields were written.
 */
package com.vk.core.serialize

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Writes an object's fields to bytes in order, and reads them back in the same order. */
class Serializer private constructor(private val output: DataOutputStream?, private val input: DataInputStream?) {
    abstract class StreamParcelableAdapter {
        abstract fun serializeTo(s: Serializer)
    }

    interface Creator<T> {
        fun createFromSerializer(s: Serializer): T
        fun newArray(size: Int): Array<T?>
    }

    fun writeBoolean(v: Boolean) = output!!.writeBoolean(v)
    fun writeInt(v: Int) = output!!.writeInt(v)
    fun writeLong(v: Long) = output!!.writeLong(v)

    fun writeSerializable(v: Serializable?) {
        // The object is first turned into a byte array with Java serialization, so its length can
        // be written before it.
        val bytes = v?.let { ByteArrayOutputStream().also { b -> ObjectOutputStream(b).use { o -> o.writeObject(it) } }.toByteArray() }
        // -1 marks null; for example, a 20-byte object is written as the int 20 followed by its 20
        // bytes.
        writeInt(bytes?.size ?: -1)
        bytes?.let { output!!.write(it) }
    }

    fun writeIntArray(v: IntArray?) {
        writeInt(v?.size ?: -1)
        v?.forEach { writeInt(it) }
    }

    fun writeFloatArray(v: FloatArray?) {
        writeInt(v?.size ?: -1)
        v?.forEach { output!!.writeFloat(it) }
    }

    fun readBoolean() = input!!.readBoolean()
    fun readInt() = input!!.readInt()
    fun readLong() = input!!.readLong()

    fun readSerializable(): Serializable? {
        val size = readInt()
        if (size < 0) return null
        // readFully blocks until all size bytes arrive and throws if the stream ends first.
        val bytes = ByteArray(size).also { input!!.readFully(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as Serializable }
    }

    fun readIntArray(): IntArray? = readInt().let { size -> if (size < 0) null else IntArray(size) { readInt() } }

    fun readFloatArray(): FloatArray? = readInt().let { size -> if (size < 0) null else FloatArray(size) { input!!.readFloat() } }
}
