package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * A scrolling list inside a parent: width by height on screen, scrollHeight of content.
 */
class ListContainer(id: Int, width: Int, height: Int, val scrollHeight: Int, root: ParentWidget) :
    ParentWidget(id, width, height, root) {
    init {
        type = WidgetType.LIST
    }
}
