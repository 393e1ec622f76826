/*
 * Serializes collections, maps and primitive arrays with kotlinx.serialization as list- or
 * map-shaped structures. Each base class writes the size through beginCollection and then its
 * elements by index. It reads in one of two ways. When decodeSequentially reports that the size is
 * known up front, it reads in order. Otherwise it asks the decoder for each next element index
 * until DECODE_DONE. Subclasses supply the builder and element access. The two descriptor classes
 * give the list and map shapes, and BooleanArrayBuilder is one growable buffer the array
 * serializer can fill.
 */
package actions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A collection written as a list of its elements and read back through a builder [B]. */
abstract class CollectionLikeSerializer<E, C, B>(private val elementSerializer: KSerializer<E>) : KSerializer<C> {
    /**
     * collectionSize must equal the number of elements the iterator yields: serialize calls next()
     * exactly that many times, so a smaller count drops elements and a larger one throws
     * NoSuchElementException.
     */
    protected abstract fun C.collectionSize(): Int
    protected abstract fun C.iterator(): Iterator<E>
    protected abstract fun builder(): B
    protected abstract fun B.builderSize(): Int
    protected abstract fun B.toResult(): C
    protected abstract fun C.toBuilder(): B
    protected abstract fun B.checkCapacity(size: Int)
    protected abstract fun B.insert(index: Int, element: E)

    override fun serialize(encoder: Encoder, value: C) {
        val size = value.collectionSize()
        val composite = encoder.beginCollection(descriptor, size)
        val iterator = value.iterator()
        for (index in 0 until size) {
            composite.encodeSerializableElement(descriptor, index, elementSerializer, iterator.next())
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): C {
        val builder = builder()
        // Decoded indices are shifted by the builder's starting size, so a builder that starts
        // with n elements receives element 0 at n.
        val startIndex = builder.builderSize()
        val composite = decoder.beginStructure(descriptor)
        if (composite.decodeSequentially()) {
            val size = composite.decodeCollectionSize(descriptor)
            // Sequential input announces its size first, letting the builder reserve room once
            // before elements arrive at indices 0 to size minus 1.
            builder.checkCapacity(size)
            for (index in 0 until size) {
                builder.insert(startIndex + index, composite.decodeSerializableElement(descriptor, startIndex + index, elementSerializer))
            }
        } else {
            while (true) {
                // Out-of-order formats hand back each element's index; the element goes wherever
                // that index says, and the loop ends only on DECODE_DONE.
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                builder.insert(startIndex + index, composite.decodeSerializableElement(descriptor, startIndex + index, elementSerializer))
            }
        }
        composite.endStructure(descriptor)
        return builder.toResult()
    }
}

/** A map written as its keys and values in turn and read back into a mutable map [B]. */
abstract class MapLikeSerializer<K, V, C, B : MutableMap<K, V>>(
    private val keySerializer: KSerializer<K>,
    private val valueSerializer: KSerializer<V>
) : KSerializer<C> {
    protected abstract fun C.collectionSize(): Int
    protected abstract fun C.iterator(): Iterator<Map.Entry<K, V>>
    protected abstract fun builder(): B
    protected abstract fun B.builderSize(): Int
    protected abstract fun B.toResult(): C
    protected abstract fun C.toBuilder(): B
    protected abstract fun B.checkCapacity(size: Int)

    override fun serialize(encoder: Encoder, value: C) {
        val size = value.collectionSize()
        val composite = encoder.beginCollection(descriptor, size)
        // The size given to beginCollection counts entries, while element indices count keys and
        // values separately: entry 0 uses 0 and 1, entry 1 uses 2 and 3.
        var index = 0
        value.iterator().forEach { (key, item) ->
            composite.encodeSerializableElement(descriptor, index++, keySerializer, key)
            composite.encodeSerializableElement(descriptor, index++, valueSerializer, item)
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): C {
        val builder = builder()
        val composite = decoder.beginStructure(descriptor)
        if (composite.decodeSequentially()) {
            val size = composite.decodeCollectionSize(descriptor)
            builder.checkCapacity(size)
            // For 3 entries the keys are read at 0, 2 and 4, each value at the next odd index; a
            // repeated key keeps the later value, since assignment overwrites.
            for (index in 0 until size * 2 step 2) {
                val key = composite.decodeSerializableElement(descriptor, index, keySerializer)
                builder[key] = composite.decodeSerializableElement(descriptor, index + 1, valueSerializer)
            }
        } else {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                val key = composite.decodeSerializableElement(descriptor, index, keySerializer)
                // A key must be followed at once by its value; any other index, DECODE_DONE
                // included, fails the check with IllegalStateException.
                val valueIndex = composite.decodeElementIndex(descriptor)
                check(valueIndex == index + 1) { "Value must follow key in a map, index for key: $index, returned index for value: $valueIndex" }
                builder[key] = composite.decodeSerializableElement(descriptor, valueIndex, valueSerializer)
            }
        }
        composite.endStructure(descriptor)
        return builder.toResult()
    }
}

/** Grows a primitive array as elements are appended. */
abstract class PrimitiveArrayBuilder<A> {
    abstract val position: Int
    /**
     * The default asks for room for one more element past position.
     */
    abstract fun ensureCapacity(requiredCapacity: Int = position + 1)
    abstract fun build(): A
}

class BooleanArrayBuilder(initial: BooleanArray) : PrimitiveArrayBuilder<BooleanArray>() {
    private var buffer = initial
    /**
     * Position starts after the initial contents, so they are kept and appends go after them.
     */
    override var position = initial.size
        private set

    override fun ensureCapacity(requiredCapacity: Int) {
        // Grows to the larger of the required size and double the current one: a buffer of 4 asked
        // for 5 becomes 8, and an empty one asked for 1 becomes 1.
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(maxOf(requiredCapacity, buffer.size * 2))
    }

    fun append(c: Boolean) {
        ensureCapacity()
        buffer[position++] = c
    }

    /**
     * Drops the spare capacity, returning a new array of exactly position elements.
     */
    override fun build(): BooleanArray = buffer.copyOf(position)
}

/** A primitive array written as a list of its elements. */
abstract class PrimitiveArraySerializer<E, A, B : PrimitiveArrayBuilder<A>>(primitiveSerializer: KSerializer<E>) : KSerializer<A> {
    override val descriptor: SerialDescriptor = ListSerialDescriptor(primitiveSerializer.descriptor)

    protected abstract fun collectionSize(content: A): Int
    protected abstract fun toBuilder(content: A): B
    protected abstract fun empty(): A
    protected abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: B, checkIndex: Boolean = true)
    protected abstract fun serializeContent(encoder: CompositeEncoder, content: A, size: Int)

    override fun serialize(encoder: Encoder, value: A) {
        val size = collectionSize(value)
        val composite = encoder.beginCollection(descriptor, size)
        serializeContent(composite, value, size)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): A {
        // Starts from the subclass's empty() value turned into a builder, so decoded elements
        // follow whatever that array holds.
        val builder = toBuilder(empty())
        val composite = decoder.beginStructure(descriptor)
        if (composite.decodeSequentially()) {
            val size = composite.decodeCollectionSize(descriptor)
            builder.ensureCapacity(size)
            // Sequential reads pass false for checkIndex and the indexed loop passes true; what
            // the flag does is left to readElement.
            for (index in 0 until size) readElement(composite, index, builder, false)
        } else {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                readElement(composite, index, builder)
            }
        }
        composite.endStructure(descriptor)
        return builder.build()
    }
}

/** Describes a list whose elements all have [elementDescriptor]. */
class ListSerialDescriptor(private val elementDescriptor: SerialDescriptor) : SerialDescriptor {
    /**
     * The name is fixed, so equality and hash depend only on the element descriptor.
     */
    override val serialName: String = "kotlin.collections.ArrayList"
    override val kind: SerialKind = StructureKind.LIST
    override val elementsCount: Int = 1

    override fun getElementName(index: Int): String = index.toString()

    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid list index")

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptor

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    override fun isElementOptional(index: Int): Boolean = false

    override fun equals(other: Any?): Boolean = other is ListSerialDescriptor && other.elementDescriptor == elementDescriptor

    override fun hashCode(): Int = elementDescriptor.hashCode() * 31 + serialName.hashCode()
}

/** Describes a map: even elements are keys, odd ones values. */
class MapSerialDescriptor(private val keyDescriptor: SerialDescriptor, private val valueDescriptor: SerialDescriptor) : SerialDescriptor {
    override val serialName: String = "kotlin.collections.LinkedHashMap"
    override val kind: SerialKind = StructureKind.MAP
    override val elementsCount: Int = 2

    override fun getElementName(index: Int): String = index.toString()

    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid map index")

    /**
     * Even indices are keys and odd ones values: index 4 gives the key descriptor and 5 the value
     * descriptor.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = if (index % 2 == 0) keyDescriptor else valueDescriptor

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    override fun isElementOptional(index: Int): Boolean = false

    override fun equals(other: Any?): Boolean =
        other is MapSerialDescriptor && other.keyDescriptor == keyDescriptor && other.valueDescriptor == valueDescriptor

    override fun hashCode(): Int = (keyDescriptor.hashCode() * 31 + valueDescriptor.hashCode()) * 31 + serialName.hashCode()
}
