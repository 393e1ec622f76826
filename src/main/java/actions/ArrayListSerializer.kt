/*
 * Serializes lists for kotlinx.serialization by filling an ArrayList builder and returning it as
 * the List result. The CollectionLikeSerializer base class calls these hooks.
 */
package actions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayListSerializer<T>(
    tSerializer: KSerializer<T>
) : CollectionLikeSerializer<T, List<T>, ArrayList<T>>(tSerializer) {
    override val descriptor: SerialDescriptor = ListSerialDescriptor(tSerializer.descriptor)

    override fun ArrayList<T>.insert(index: Int, element: T) {
        add(index, element)
    }

    override fun List<T>.iterator(): Iterator<T> = iterator()

    /**
     * A list that is already an ArrayList is used as the builder directly, so no copy is made; any
     * other list is copied.
     */
    override fun List<T>.toBuilder(): ArrayList<T> = this as? ArrayList<T> ?: ArrayList(this)

    override fun ArrayList<T>.checkCapacity(size: Int) {
        ensureCapacity(size)
    }

    override fun List<T>.collectionSize(): Int = size

    override fun ArrayList<T>.builderSize(): Int = size

    override fun builder(): ArrayList<T> = ArrayList()

    override fun ArrayList<T>.toResult(): List<T> = this
}
