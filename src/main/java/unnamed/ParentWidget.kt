package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * A widget that holds others. Child ids come from one counter per top widget, so that they follow
 * the top widget's id without repeats.
 */
open class ParentWidget(id: Int, val width: Int, val height: Int, private val root: ParentWidget? = null) : WidgetBase() {
    val children = mutableListOf<WidgetBase>()
    var dimensionsSupplier: () -> Position = { Position(width, height) }
    private var lastId = id

    init {
        this.id = id
        type = WidgetType.CONTAINER
    }

    fun nextId(): Int = if (root != null) root.nextId() else ++lastId

    fun setDimensionsProvider(supplier: () -> Position) {
        dimensionsSupplier = supplier
    }
}
