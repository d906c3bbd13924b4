/*
 * Checks the children and layout addBackground builds and the tiles createBackgroundSprite draws;
 * the second test loads one-colour sprites whose colour is their id, so each pixel names the
 * sprite it came from.
 */
package unnamed

import com.fenrobex.draw.widget.components.Background
import com.fenrobex.draw.widget.components.Text
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackgroundTest {

    @Test
    fun addsTitleBorderAndCloseOnlyWhenSet() {
        val plain = ParentWidget(500)
        Background.addBackground(plain) { setWidthSupplier { 300 } }
        // Nothing but the background when no title, border or close button is set.
        assertEquals(listOf(Background.BackgroundBuilder::class), plain.children.map { it::class })

        val bordered = ParentWidget(600)
        Background.addBackground(bordered) {
            setBorderSupplier { true }
            setTextSupplier { "" }
        }
        // An empty title adds no text, but the border still adds a decoration.
        assertEquals(listOf(Background.BackgroundBuilder::class, WidgetDecoration::class),
            bordered.children.map { it::class })

        val full = ParentWidget(700)
        Background.addBackground(full) {
            setWidthSupplier { 300 }
            setTextSupplier { "Title" }
            setBorderSupplier { true }
            setCloseButtonSupplier { true }
            setForceTypeSupplier { Background.ForceType.NONE }
        }
        // Ids follow the parent's, 701 to 704, in the order background, title, border, close.
        assertEquals((701..704).toList(), full.children.map { it.id })
        val title = full.children[1] as Text
        assertEquals(listOf("Title", 15373610, 2), listOf(title.text(), title.color(), title.font()))
        assertEquals(Position(150, 10), title.position())
        val border = full.children[2] as WidgetDecoration
        // 288 is the width 300 less 6 on each side, starting at x 6.
        assertEquals(288, border.width())
        assertEquals(Position(6, 30), border.position())
        assertEquals(Background.ForceType.NONE, border.forceType())
        val close = full.children[3] as WidgetImage
        assertEquals(listOf(2201, 2200, "Close"), listOf(close.sprite(), close.hoverSprite(), close.tooltip()))
        assertEquals(Position(271, 8), close.position())
    }

    @Test
    fun cornersCoverTiledEdges() {
        // Each sprite is filled with its id as colour; corners are 32 square, the rest 7 square,
        // and the top edges mark their first column with id + 100.
        val groups = (2195..2214).filter { it != 2200 && it != 2201 }.associateWith { id ->
            val size = if (id in 2202..2209) 32 else 7
            CacheFixtures.group(CacheFixtures.sprite(size, size, IntArray(size * size) {
                if (id <= 2196 && it % size == 0) id + 100 else id
            }))
        }
        // The range skips 2200 and 2201, the close button's sprites; the rest are loaded as one
        // archive.
        ArchiveStore.spriteStore = CacheFixtures.archive(ArchiveStore.SPRITES, groups)

        // centre, top edge (x 32, 33, 39), left, right, bottom, then each corner at two points
        val points = listOf(40 to 45, 32 to 0, 33 to 0, 39 to 0, 0 to 45, 79 to 45, 40 to 89,
            0 to 0, 31 to 31, 79 to 0, 48 to 31, 0 to 89, 31 to 58, 79 to 89, 48 to 58)
        // The top edge reads 2295 at x 32 and 39 but 2195 at 33, so its 7-wide tiles start at x
        // 32, after the corner, and repeat every 7 columns.
        val newStyle = listOf(2199, 2295, 2195, 2295, 2213, 2197, 2211, 2209, 2209, 2207, 2207, 2205, 2205, 2203, 2203)
        val oldStyle = listOf(2214, 2296, 2196, 2296, 2212, 2198, 2210, 2208, 2208, 2206, 2206, 2204, 2204, 2202, 2202)
        for ((style, expected) in listOf(true to newStyle, false to oldStyle)) {
            val sprite = Background.createBackgroundSprite(80, 90, false, style)
            assertEquals(listOf(80, 90), listOf(sprite.width, sprite.height))
            // Corner points at x 31 and 48, y 31 and 58, are the last pixels inside 32-square
            // corners (80 - 32 = 48, 90 - 32 = 58), so corners cover the edges there.
            assertEquals(expected, points.map { (x, y) -> sprite.pixels[y * 80 + x] })
        }
        // A trailing value that fills no row is dropped.
        assertEquals(listOf(listOf(1, 2), listOf(3, 4)), GridUtils.reshape(intArrayOf(1, 2, 3, 4, 5), 2).map { it.toList() })
    }
}
