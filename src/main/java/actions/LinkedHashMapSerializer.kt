/*
 * Serializes maps for kotlinx.serialization through a LinkedHashMap builder, which keeps entries
 * in insertion order. The MapLikeSerializer base class calls these hooks while encoding and
 * decoding.
 */
package actions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

class LinkedHashMapSerializer<K, V>(
    kSerializer: KSerializer<K>,
    vSerializer: KSerializer<V>,
) : MapLikeSerializer<K, V, Map<K, V>, LinkedHashMap<K, V>>(kSerializer, vSerializer) {
    override val descriptor: SerialDescriptor =
        MapSerialDescriptor(kSerializer.descriptor, vSerializer.descriptor)

    override fun Map<K, V>.collectionSize(): Int = size

    override fun LinkedHashMap<K, V>.toResult(): Map<K, V> = this

    /**
     * An existing LinkedHashMap is used as the builder directly; any other map is copied into a
     * new one.
     */
    override fun Map<K, V>.toBuilder(): LinkedHashMap<K, V> = this as? LinkedHashMap<K, V> ?: LinkedHashMap(this)

    override fun LinkedHashMap<K, V>.builderSize(): Int = size

    override fun LinkedHashMap<K, V>.checkCapacity(size: Int) {}

    override fun Map<K, V>.iterator(): Iterator<Map.Entry<K, V>> = entries.iterator()

    override fun builder(): LinkedHashMap<K, V> = LinkedHashMap()
}
