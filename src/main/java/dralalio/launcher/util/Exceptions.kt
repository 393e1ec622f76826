package dralalio.launcher.util

/** Thrown when a coroutine frame is resumed with a broken result. */
class BRException(message: String? = null) : Exception(message)

/** Thrown when a coroutine frame fails to verify its state. */
class PVException(message: String? = null) : Exception(message)
