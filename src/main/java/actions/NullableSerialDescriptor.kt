/*
 * Wraps a serial descriptor so that it reports itself as nullable. It appends "?" to the serial
 * name and passes kind, element count and every element lookup through to the wrapped descriptor.
 * Two wrappers are equal when their wrapped descriptors are equal, and the hash comes from the
 * wrapped descriptor's hash, so equals and hashCode stay consistent.
 */
package actions

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

class NullableSerialDescriptor(private val descriptor: SerialDescriptor) : SerialDescriptor {
    override val serialName: String = descriptor.serialName + "?"
    override val kind: SerialKind get() = descriptor.kind
    override val elementsCount: Int get() = descriptor.elementsCount
    override val isNullable: Boolean get() = true

    override fun getElementName(index: Int): String =
        descriptor.getElementName(index)

    override fun getElementIndex(name: String): Int =
        descriptor.getElementIndex(name)

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        descriptor.getElementDescriptor(index)

    override fun getElementAnnotations(index: Int): List<Annotation> =
        descriptor.getElementAnnotations(index)

    override fun isElementOptional(index: Int): Boolean =
        descriptor.isElementOptional(index)

    override fun equals(other: Any?): Boolean =
        if (this === other) {
            true
        } else if (other !is NullableSerialDescriptor) {
            false
        } else {
            // The name suffix is not compared, because it is always derived from the wrapped
            // descriptor.
            descriptor == other.descriptor
        }

    override fun hashCode(): Int {
        return descriptor.hashCode() * 31
    }

    override fun toString(): String = "$descriptor?"
}
