/*
 * Keeps one receiver for each action kind and passes each dispatched text to it. Registering a
 * kind again replaces its receiver, and text for a kind that has no receiver is dropped.
 */
package actions

enum class ActionKind {
    INSERT_SMART_REPLY
}

/** Hands actions that carry a text to the part registered for their kind. */
class ActionHandler {
    private val receivers = HashMap<ActionKind, (CharSequence) -> Unit>()

    fun register(kind: ActionKind, receiver: (CharSequence) -> Unit) {
        receivers[kind] = receiver
    }

    fun dispatch(kind: ActionKind, text: CharSequence) {
        receivers[kind]?.invoke(text)
    }
}
