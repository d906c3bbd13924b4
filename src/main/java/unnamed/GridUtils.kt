/*
 * Copies pixel values between flat arrays and row-major 2D grids. Sprites are first reshaped by
 * their width, then written into a grid at an offset, either directly, skipping zeros, or repeated
 * as tiles.
 */
package unnamed

object GridUtils {
    fun percentOf(total: Int, percent: Int): Int {
        // Truncates toward zero, so percentOf(33, 10) gives 3 from 3.3.
        return (0.01 * percent * total).toInt()
    }

    // Splits a flat array into rows of the given width.
    fun reshape(values: IntArray, width: Int): Array<IntArray> {
        // Integer division drops a partial last row: 7 values at width 3 give 2 rows, and the
        // seventh is ignored.
        val rows = values.size / width
        val grid = Array(rows) { IntArray(width) }
        for (i in 0 until rows * width) grid[i / width][i % width] = values[i]
        return grid
    }

    fun fillRect(grid: Array<IntArray>, color: Int, x: Int, y: Int, w: Int, h: Int) {
        // Rows run from y to h and columns from x to w, with each end excluded.
        for (a in y until h) for (b in x until w) grid[a][b] = color
    }

    fun drawSpriteMasked(grid: Array<IntArray>, sprite: Sprite, x: Int, y: Int, mask: Boolean) {
        val spriteGrid = reshape(sprite.pixels, sprite.width())
        for (a in y until y + sprite.height()) for (b in x until x + sprite.width()) {
            // With mask set, zero pixels leave the grid unchanged and so act as transparent.
            if (!mask || spriteGrid[a - y][b - x] != 0) grid[a][b] = spriteGrid[a - y][b - x]
        }
    }

    fun tileSprite(grid: Array<IntArray>, sprite: Sprite, x: Int, y: Int, xRep: Int, yRep: Int) {
        val spriteGrid = reshape(sprite.pixels, sprite.width())
        // The modulo wraps back into the sprite, so at width 2 an offset of 3 reads column 1.
        for (a in y until yRep) for (b in x until xRep) grid[a][b] = spriteGrid[(a - y) % (sprite.height())][(b - x) % (sprite.width())]
    }

    fun flatten(grid: Array<IntArray>): IntArray {
        val flat = IntArray(grid.size * grid[0].size)
        for (r in grid.indices) for (c in grid[r].indices) flat[r * grid[0].size + c] = grid[r][c]
        return flat
    }

    fun drawSprite(grid: Array<IntArray>, sprite: Sprite, x: Int, y: Int) {
        val spriteGrid = reshape(sprite.pixels, sprite.width())
        for (a in y until y + sprite.height()) for (b in x until x + sprite.width()) {
            grid[a][b] = spriteGrid[a - y][b - x]
        }
    }
}
