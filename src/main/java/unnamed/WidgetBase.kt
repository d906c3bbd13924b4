package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * What every built widget has: its id, its type and the suppliers for its position and padding,
 * which are called whenever the widget is laid out.
 */
@WidgetAnnotation
open class WidgetBase {
    /**
     * -1 until an id is set; WidgetBuilder records and registers by this id, so it is set before
     * either.
     */
    var id = -1
    var type: WidgetType? = null
    var position: () -> Position = { Position(0, 0) }
    /**
     * The suppliers are called at each layout, so a position may change without rebuilding.
     */
    var padding: () -> Position = { Position(0, 0) }

    fun setPositionSupplier(supplier: () -> Position) {
        position = supplier
    }

    fun setPaddingSupplier(supplier: () -> Position) {
        padding = supplier
    }
}
