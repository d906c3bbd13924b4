/*
 * A text widget whose text, colour and font are suppliers, called again on each read so they
 * reflect current values.
 */
package com.fenrobex.draw.widget.components

import com.fenrobex.draw.widget.WidgetType
import unnamed.ParentWidget
import unnamed.WidgetBase
import unnamed.WidgetBuilder

/**
 * A line of text in a colour and font.
 */
class Text : WidgetBase() {
    var text: () -> String = { "" }
    var color: () -> Int = { 0 }
    var font: () -> Int = { 0 }

    init {
        type = WidgetType.TEXT
    }

    fun setTextSupplier(supplier: () -> String) {
        text = supplier
    }

    fun setColorSupplier(supplier: () -> Int) {
        color = supplier
    }

    fun setFontSupplier(supplier: () -> Int) {
        font = supplier
    }

    companion object {
        /**
         * Builds a Text, runs block on it, then attaches it to parent.
         */
        fun add(parent: ParentWidget, block: Text.() -> Unit) = WidgetBuilder.addChild(parent, Text(), block)
    }
}
