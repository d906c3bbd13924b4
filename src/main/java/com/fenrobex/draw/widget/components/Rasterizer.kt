package com.fenrobex.draw.widget.components

import com.fenrobex.draw.widget.WidgetType
import unnamed.ListContainer
import unnamed.Position
import unnamed.WidgetBase
import unnamed.WidgetBuilder

/**
 * Rows of item slots in a list: each row holds suppliers for its item ids and values, its label
 * and its button, which are called each time the row is read.
 */
object Rasterizer {

    /**
     * Adds rows times columns cells, cell i at (column * xSpacing, row * ySpacing); configure gets
     * each cell's builder and index.
     */
    fun addRasterizer(list: ListContainer, rows: Int, columns: Int, xSpacing: Int, ySpacing: Int,
                      configure: (RasterizerBuilder, Int) -> Unit) {
        // Cells fill row by row, i = row * columns + column. Example: with 3 columns and xSpacing
        // 40, cell 4 is at (40, ySpacing). Zero rows or columns adds no cells.
        for (i in 0 until rows * columns) {
            WidgetBuilder.addChild(list, RasterizerBuilder()) {
                // The lambda captures i, and the position is computed again each time it is read.
                setPositionSupplier { Position(i % columns * xSpacing, i / columns * ySpacing) }
                configure(this, i)
            }
        }
    }

    class RasterizerBuilder : WidgetBase() {
        /**
         * Each value stays 0, an empty list or Position(0, 0) until its setter is called.
         */
        var labelWidth: () -> Int = { 0 }
        var labelHeight: () -> Int = { 0 }
        var itemIds: () -> List<Int> = { listOf() }
        var itemValues: () -> List<Int> = { listOf() }
        var buttonWidth: () -> Int = { 0 }
        var buttonPadding: () -> Position = { Position(0, 0) }

        init {
            type = WidgetType.RASTERIZER
        }

        fun setLabelWidthSupplier(supplier: () -> Int) {
            labelWidth = supplier
        }

        fun setLabelHeightSupplier(supplier: () -> Int) {
            labelHeight = supplier
        }

        fun setItemIdsSupplier(supplier: () -> List<Int>) {
            itemIds = supplier
        }

        fun setItemValuesSupplier(supplier: () -> List<Int>) {
            itemValues = supplier
        }

        fun setButtonWidthSupplier(supplier: () -> Int) {
            buttonWidth = supplier
        }

        fun setButtonPaddingSupplier(supplier: () -> Position) {
            buttonPadding = supplier
        }
    }
}
