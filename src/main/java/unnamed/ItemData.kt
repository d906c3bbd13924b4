package unnamed

/**
 * The item ids and values the item list shows, set by whoever owns them; read at each call.
 */
object ItemData {
    private var ids: List<Int> = listOf()
    private var values: List<Int> = listOf()

    /**
     * The lists are stored as given, not copied, so later changes to a mutable list show here.
     */
    fun set(ids: List<Int>, values: List<Int>) {
        this.ids = ids
        this.values = values
    }

    fun itemIds(): List<Int> = ids

    fun itemValues(): List<Int> = values
}
