/*
 * Serializes a BooleanArray as a sequence of Boolean elements through the inherited
 * PrimitiveArraySerializer logic. serializeContent writes elements 0 until size one by one, and
 * decoding appends each decoded Boolean to a BooleanArrayBuilder.
 */
package actions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

public object BooleanArraySerializer : PrimitiveArraySerializer<Boolean, BooleanArray, BooleanArrayBuilder>(Boolean.serializer()),
    KSerializer<BooleanArray> {
    override fun collectionSize(content: BooleanArray): Int = content.size
    override fun toBuilder(content: BooleanArray): BooleanArrayBuilder = BooleanArrayBuilder(content)
    override fun empty(): BooleanArray = BooleanArray(0)

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: BooleanArrayBuilder, checkIndex: Boolean) {
        // Elements are appended in the order they are read, so the array's order follows the
        // decoder's order, not the index value.
        builder.append(decoder.decodeBooleanElement(descriptor, index))
    }

    override fun serializeContent(encoder: CompositeEncoder, content: BooleanArray, size: Int) {
        for(i in 0 until size) {
            encoder.encodeBooleanElement(descriptor, i, content[i])
        }
    }
}
