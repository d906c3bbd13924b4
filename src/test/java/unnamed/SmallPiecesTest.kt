/*
 * Checks small helpers: PlayerOptions masking, DirectByteArrayCopier reloading, ResourceLoader
 * lookup by package and name, TilePaint corner setters and Position addition.
 */
package unnamed

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SmallPiecesTest {

    @Test
    fun playerOptionsMaskOnlyOptionsZeroToFour() {
        val options = PlayerOptions()
        // Every option from -1 to 5 starts enabled.
        assertEquals(List(7) { true }, (-1..5).map { options.isOptionEnabled(it) })
        // Mask 0b00101 keeps options 0 and 2 and turns off 1, 3 and 4. Options -1 and 5 lie
        // outside the mask and stay enabled.
        options.setOptionMask(0b00101)
        assertEquals(listOf(true, true, false, true, false, false, true), (-1..5).map { options.isOptionEnabled(it) })
    }

    @Test
    fun directCopierGivesBackWhatItLastLoaded() {
        val copier = DirectByteArrayCopier()
        copier.loadBytes(byteArrayOf(1, 2, 3, 4))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), copier.toByteArray())
        copier.loadBytes(byteArrayOf(9, 8))
        // Each load replaces the earlier bytes, so the shorter array comes back alone.
        assertArrayEquals(byteArrayOf(9, 8), copier.toByteArray())
    }

    @Test
    fun resourceFoundBySegments() {
        assertTrue(ResourceLoader.getResource("unnamed", "ResourceLoader.class").path.endsWith("/unnamed/ResourceLoader.class"))
        // A resource that does not exist ends in a NullPointerException.
        assertThrows<NullPointerException> { ResourceLoader.getResource("unnamed", "Missing.class") }
    }

    @Test
    fun tilePaintSettersKeepEachCorner() {
        val paint = TilePaint(1, 2, 3, 4, 0, 0, true)
        paint.setSwColor(5)
        paint.setSeColor(6)
        paint.setNeColor(7)
        paint.setNwColor(8)
        assertEquals(listOf(5, 6, 7, 8), listOf(paint.swColor, paint.seColor, paint.neColor, paint.nwColor))
    }

    @Test
    fun positionSumDropsZ() {
        // Adding sums x and y, giving 5 and 7, and sets z to 0.
        assertEquals(Position(5, 7, 0), Position(1, 2, 3) + Position(4, 5, 6))
    }
}
