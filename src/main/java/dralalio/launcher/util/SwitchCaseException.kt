package dralalio.launcher.util

/** Thrown by a `when` that meets a value none of its branches handles. */
class SwitchCaseException(value: Any?) : RuntimeException("Unhandled case: $value")
