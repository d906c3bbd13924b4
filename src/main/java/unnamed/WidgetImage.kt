/*
 * A sprite widget; sprite, hover sprite and tooltip are suppliers like its position, and both
 * sprite ids give -1 until set.
 */
package unnamed

import com.fenrobex.draw.widget.WidgetType

/**
 * A sprite, with another sprite shown under the mouse and a tooltip.
 */
class WidgetImage : WidgetBase() {
    var sprite: () -> Int = { -1 }
    var hoverSprite: () -> Int = { -1 }
    var tooltip: () -> String = { "" }

    init {
        type = WidgetType.IMAGE
    }

    fun setSpriteSupplier(supplier: () -> Int) {
        sprite = supplier
    }

    fun setHoverSpriteSupplier(supplier: () -> Int) {
        hoverSprite = supplier
    }

    fun setTooltipSupplier(supplier: () -> String) {
        tooltip = supplier
    }

    companion object {
        /**
         * As with every child: the parent's next id first, then block, then adding to parent and
         * registering.
         */
        fun add(parent: ParentWidget, block: WidgetImage.() -> Unit) =
            WidgetBuilder.addChild(parent, WidgetImage(), block)
    }
}
