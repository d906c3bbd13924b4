/*
 * A border widget; its width and force type are suppliers like its position, giving 0 and NEW
 * until set.
 */
package unnamed

import com.fenrobex.draw.widget.WidgetType
import com.fenrobex.draw.widget.components.Background

/**
 * A border line of a given width.
 */
class WidgetDecoration : WidgetBase() {
    var width: () -> Int = { 0 }
    var forceType: () -> Background.ForceType = { Background.ForceType.NEW }

    init {
        type = WidgetType.DECORATION
    }

    fun setWidthSupplier(supplier: () -> Int) {
        width = supplier
    }

    fun setForceTypeSupplier(supplier: () -> Background.ForceType) {
        forceType = supplier
    }

    companion object {
        /**
         * The parent's next id is given first, then block runs, then the decoration is added to
         * parent and registered.
         */
        fun add(parent: ParentWidget, block: WidgetDecoration.() -> Unit) =
            WidgetBuilder.addChild(parent, WidgetDecoration(), block)
    }
}
