/*
 * Runs every callback of a fresh WidgetScreen and then checks the state that those calls leave
 * behind. It checks the panel 60000, its background 60001, its list 60002 and the twelve list rows
 * through both WidgetRegistry and Component.forId. It ends by checking that rows read their item
 * ids and values from the latest ItemData.set call.
 */
package unnamed

import com.fenrobex.draw.widget.WidgetType
import com.fenrobex.draw.widget.components.Background
import com.fenrobex.draw.widget.components.Rasterizer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WidgetScreenTest {

    @Test
    fun callbackBuildsPanel60000() {
        // The lookups below only succeed once every callback has run, because the registries and
        // components are checked only after this line.
        WidgetScreen().callbacks.forEach { it() }

        val panel = WidgetRegistry.instances[60000] as ParentWidget
        val top = Component.forId(60000)
        // A parentId of -1 marks 60000 as the top-level component.
        assertEquals(listOf(180, 348, 1, -1), listOf(top.width, top.height, top.flags, top.parentId))
        assertEquals(Position(250, 200), panel.dimensions())
        assertEquals(listOf(60001, 60002), WidgetRegistry.widgets[60000]!!.children)

        val background = panel.children[0] as Background.BackgroundBuilder
        assertEquals(60001, background.id)
        assertEquals(WidgetType.BACKGROUND, background.type)
        assertEquals(Position(8, 38), background.padding())
        assertEquals("BACKGROUND", WidgetRegistry.widgets[60001]!!.type)
        val bg = Component.forId(60001)
        assertEquals(listOf(60001, 60001, 900, 0, 0, 170, 280),
            listOf(bg.id, bg.parentId, bg.layer, bg.flags, bg.mode, bg.width, bg.height))
        assertEquals(Background.ForceType.NEW, bg.forceType)
        assertEquals(true, bg.visible)

        val list = panel.children[1] as ListContainer
        val listComponent = Component.forId(60002)
        assertEquals(listOf(60002, 60000, 155, 266, 600),
            listOf(list.id, listComponent.parentId, listComponent.width, listComponent.height, list.scrollHeight))
        assertEquals(Position(0, 45), list.dimensions())
        val rows = list.children.map { it as Rasterizer.RasterizerBuilder }
        assertEquals((60003..60014).toList(), rows.map { it.id })
        assertEquals((60003..60014).toList(), WidgetRegistry.widgets[60002]!!.children)
        // The last row sits at y 550, inside the list's scrollHeight of 600.
        assertEquals(Position(0, 550), rows[11].position())
        assertEquals(listOf(137, 48, 125), listOf(rows[11].labelWidth(), rows[11].labelHeight(), rows[11].buttonWidth()))
        assertEquals(Position(16, 2), rows[11].buttonPadding())

        ItemData.set(listOf(10, 11), listOf(1, 250))
        assertEquals(listOf(10, 11), rows[0].itemIds())
        assertEquals(listOf(1, 250), rows[0].itemValues())
        // Row 11 reporting only 12 and 3 shows that rows do not keep earlier sets.
        ItemData.set(listOf(12), listOf(3))
        assertEquals(listOf(12), rows[11].itemIds())
        assertEquals(listOf(3), rows[11].itemValues())
    }
}
