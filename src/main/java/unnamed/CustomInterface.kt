package unnamed

/**
 * The client runs a custom interface's callbacks once the cache is loaded.
 */
abstract class CustomInterface {
    /**
     * Client.cycle runs these once, in list order, after every archive has loaded.
     */
    abstract val callbacks: List<() -> Unit>
}
