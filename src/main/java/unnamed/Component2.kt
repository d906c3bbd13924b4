package unnamed

/**
 * A custom interface: the client runs its callbacks once the cache is loaded.
 */
abstract class Component2 {
    abstract val callbacks: List<() -> Unit>
}
