package exception

/**
 * Thrown by RenleraBuilder.Builder.build when the SDK can't be set up, such as without a context.
 */
class RenleraException(message: String) : RuntimeException(message)
