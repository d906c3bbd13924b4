package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * A scrolling list inside a parent, with scrollHeight of content; its ids come from the parent's
 * counter.
 */
class ListContainer(id: Int, val scrollHeight: Int, parent: ParentWidget) : ParentWidget(id, parent) {
    init {
        // Every ListContainer has the type LIST, set once at construction.
        type = WidgetType.LIST
    }
}
