/*
 * Builds a window background widget from a builder lambda and registers it under a fresh id from
 * the parent. Optional title text, a decoration strip and a close image are added to the same
 * parent as separate widgets, sized from the builder's width. createBackgroundSprite separately
 * composes a background image: it tiles the fill and edges into a 2D pixel grid, stamps corners on
 * top, then flattens the grid into a Sprite. The style flag only picks which sprite id each layer
 * uses.
 */
package com.fenrobex.draw.widget.components

import com.fenrobex.draw.widget.WidgetType
import unnamed.Component
import unnamed.GridUtils
import unnamed.ParentWidget
import unnamed.Position
import unnamed.Sprite
import unnamed.SpriteLoader
import unnamed.WidgetAnnotation
import unnamed.WidgetBase
import unnamed.WidgetDecoration
import unnamed.WidgetImage
import unnamed.WidgetRegistry

object Background {

    /**
     * The block runs before the id is taken, so anything it sets on id is overwritten.
     */
    fun addBackground(parent: ParentWidget, block: BackgroundBuilder.() -> Unit) {
        val builder = BackgroundBuilder().apply(block)
        builder.id = parent.nextId()

        // Must come after the id is assigned, since the component is looked up by that id.
        configureWidget(builder.id,
            builder.width,
            builder.height,
            builder.visible,
            builder.forceType
        )
        parent.children.add(builder)
        builder.type = WidgetType.BACKGROUND
        // Each call overwrites any earlier registry entry for the same id, with an empty list.
        WidgetRegistry.widgets[builder.id] =
            WidgetRegistry.WidgetDefinition(builder.id,  listOf(), WidgetType.BACKGROUND.toString())

        if (builder.text.isNotEmpty()) {
            Text.add(parent) {
                setTextSupplier { builder.text }
                setColorSupplier { 15373610 }
                setFontSupplier { 2 }
                // The title is centred horizontally, for example x = 100 when width is 200.
                setPositionSupplier { Position(x = builder.width / 2, y = 10) }
            }
        }

        if (builder.border) {
            WidgetDecoration.add(parent) {
                // The strip is inset 6 pixels on each side, so width 200 gives a 188-pixel strip
                // starting at x = 6.
                setWidthSupplier { builder.width - 12 }
                setPositionSupplier { Position(x = 6, y = 30) }
                setForceTypeSupplier { builder.forceType }
            }
        }

        // closeButton adds the close image, placed 29 pixels in from the right edge.
        if (builder.closeButton) {
            WidgetImage.add(parent) {
                setSpriteSupplier { 2201 }
                setHoverSpriteSupplier { 2200 }
                setTooltipSupplier { "Close" }
                // With width 200 the close image sits at x = 171.
                setPositionSupplier { Position(x = builder.width - 29, y = 8) }
            }
        }
    }

    /**
     * Component settings come only from the arguments and fixed values, so calling it again for
     * the same id resets layer, flags and mode.
     */
    private fun configureWidget(id: Int, width: Int, height: Int, visible: Boolean, forceType: ForceType) {
        val component = Component.forId(id)
        component.apply {
            this.id = id
            parentId = id
            layer = 900
            flags = 0
            this.forceType = forceType
            mode = 0
            this.visible = visible
            this.width = width
            this.height = height
        }
    }

    // Tiles the center and edges into a pixel grid, then stamps the four corner pieces on top.
    fun createBackgroundSprite(width: Int, height: Int, legacy: Boolean, newStyle: Boolean): Sprite {
        // The grid is indexed row first, as out[y][x].
        val out = Array(height) { IntArray(width) }
        GridUtils.tileSprite(
            out,
            SpriteLoader.get(if (newStyle) 2199 else 2214),
            0,
            0,
            width,
            height
        )

        // Edges run from 32 to the far side minus 32 and are 7 pixels thick. This leaves the ends
        // for the corners, which are drawn at 0 and width - 32 or height - 32.
        GridUtils.tileSprite(
            out,
            SpriteLoader.get(if (newStyle) 2195 else 2196),
            32,
            0,
            width - 32,
            7
        )

        GridUtils.tileSprite(
            out,
            SpriteLoader.get(if (newStyle) 2213 else 2212),
            0,
            32,
            7,
            height - 32
        )

        GridUtils.tileSprite(
            out,
            SpriteLoader.get(if (newStyle) 2197 else 2198),
            width - 7,
            32,
            width,
            height - 32
        )

        GridUtils.tileSprite(
            out,
            SpriteLoader.get(if (newStyle) 2211 else 2210),
            32,
            height - 7,
            width - 32,
            height
        )

        // Corners are drawn last so they cover the ends of the tiled edges.
        GridUtils.drawSprite(out,
            SpriteLoader.get(if (newStyle) 2209 else 2208),
            0,
            0
        )
        GridUtils.drawSprite(out,
            SpriteLoader.get(if (newStyle) 2207 else 2206),
            width - 32,
            0
        )
        GridUtils.drawSprite(out,
            SpriteLoader.get(if (newStyle) 2205 else 2204),
            0,
            height - 32
        )
        GridUtils.drawSprite(
            out,
            SpriteLoader.get(if (newStyle) 2203 else 2202),
            width - 32,
            height - 32
        )
        // The grid is flattened to match the given width and height, with offsets of zero.
        return Sprite(width, height, 0, 0, GridUtils.flatten(out))
    }

    /**
     * Defaults give a visible, zero-sized widget with no text, no border, no close image and the
     * NEW force type.
     */
    @WidgetAnnotation
    open class BackgroundBuilder : WidgetBase() {
        var width = 0
        var height = 0
        var visible = true
        var text = ""
        var closeButton = false
        var border = false
        var forceType: ForceType = ForceType.NEW

        /**
         * Each supplier is called once, right away, so later changes to its source are not seen.
         */
        fun setWidthSupplier(supplier: () -> Int) {
            width = supplier()
        }

        fun setForceTypeSupplier(supplier: () -> ForceType) {
            forceType = supplier()
        }

        fun setHeightSupplier(supplier: () -> Int) {
            height = supplier()
        }

        fun setTextSupplier(supplier: () -> String) {
            text = supplier()
        }

        fun setCloseButtonSupplier(supplier: () -> Boolean) {
            closeButton = supplier()
        }

        fun setBorderSupplier(supplier: () -> Boolean) {
            border = supplier()
        }

        fun setVisibleSupplier(supplier: () -> Boolean) {
            visible = supplier()
        }
    }

    /**
     * Passed to the component and, when a border is added, to the decoration.
     */
    enum class ForceType {
        OSRS,
        NEW,
        NONE
    }
}
