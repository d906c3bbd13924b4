package unnamed

import com.fenrobex.draw.widget.components.Background

/**
 * The client's record of one interface component, by id.
 */
class Component {
    var id = -1
    var parentId = -1
    var layer = 0
    var flags = 0
    var forceType = Background.ForceType.NEW
    var mode = 0
    var visible = true
    var width = 0
    var height = 0

    companion object {
        /**
         * Entries are never removed. Asking forId for an unknown id adds one.
         */
        private val components = HashMap<Int, Component>()

        /**
         * The component with this id, created empty on first use.
         */
        fun forId(id: Int): Component = components.getOrPut(id) { Component() }
    }
}
