package flow

/** Thrown when a shared file can't be read until the user grants storage permission. */
class FlowException : Exception("Storage permission is needed to read the shared file")
