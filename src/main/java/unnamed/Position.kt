/*
 * Holds an immutable grid coordinate with value equality, where z defaults to 0.
 */
package unnamed

data class Position(val x: Int, val y: Int, val z: Int = 0) {
    operator fun plus(pos: Position): Position {
        return Position(this.x + pos.x, this.y + pos.y)
    }
}
