package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * A widget that holds others; its size is kept in its Component. Child ids come from one counter
 * per top widget, so that they follow the top widget's id without repeats.
 */
open class ParentWidget(id: Int, private val parent: ParentWidget? = null) : WidgetBase() {
    val children = mutableListOf<WidgetBase>()
    var dimensions: () -> Position = { Position(0, 0) }
    private var lastId = id

    init {
        this.id = id
        type = WidgetType.CONTAINER
    }

    /**
     * A nested widget draws from the top widget's counter, so the first child of top widget 500
     * gets 501 and ids never repeat.
     */
    fun nextId(): Int = if (parent != null) parent.nextId() else ++lastId

    fun setDimensionsProvider(supplier: () -> Position) {
        dimensions = supplier
    }
}
