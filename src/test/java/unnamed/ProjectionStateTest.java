package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectionStateTest {

    /**
     * Sin and cos are fixed point with 65536 as 1. The fields are static, so each test sets them.
     */
    static void camera(int sin, int cos, int pitchSin, int pitchCos) {
        Camera.cameraSin = sin;
        Camera.cameraCos = cos;
        Camera.cameraPitchSin = pitchSin;
        Camera.cameraPitchCos = pitchCos;
    }

    static int[] box() {
        return new int[] {ProjectionState.centerX, ProjectionState.centerY, ProjectionState.centerZ,
                ProjectionState.extentX, ProjectionState.extentY, ProjectionState.extentZ,
                ProjectionState.absExtentX, ProjectionState.absExtentY, ProjectionState.absExtentZ};
    }

    /**
     * The mouse 10 px right of and 20 px below the centre at zoom 512: the ray runs from (0, 1, 50)
     * near to (68, 136, 3500) far, before the camera turns it.
     */
    @Test
    void computeBoundsBoxesTheMouseRayOncePerPass() {
        new Viewport(0, 0, 200, 100, 512).makeCurrent();
        camera(0, 65536, 0, 65536);
        ProjectionState.begin(110, 70);
        ProjectionState.computeBounds();
        // Centre is (near + far) / 2 and extent (far - near) / 2, truncated: y gives (1 + 136) / 2
        // = 68 and (136 - 1) / 2 = 67; z gives 1775 and 1725.
        assertArrayEquals(new int[] {34, 68, 1775, 34, 67, 1725, 34, 67, 1725}, box());
        // The box stays until the next begin. Then, turned a quarter in the plane of y and depth,
        // (y, z) becomes (z, -y): (0, 50, -1) and (68, 3500, -136); a further quarter in the plane
        // of x and depth makes (x, z) (z, -x): (-1, 50, 0) and (-136, 3500, -68).
        camera(65536, 0, 65536, 0);
        ProjectionState.computeBounds();
        assertArrayEquals(new int[] {34, 68, 1775, 34, 67, 1725, 34, 67, 1725}, box());
        ProjectionState.begin(110, 70);
        ProjectionState.computeBounds();
        // Division truncates toward zero: x centre (-1 - 136) / 2 = -68, extent (-136 + 1) / 2 =
        // -67, abs 67.
        assertArrayEquals(new int[] {-68, 1775, -34, -67, 1725, -34, 67, 1725, 34}, box());
        // Restores the camera for other tests that read the static fields.
        camera(0, 65536, 0, 65536);
    }

    @Test
    void pushedEntriesAreReadBackUntilTheNextPass() {
        ProjectionState.begin(0, 0);
        // The slot sits from bit 7 up; the low 7 bits are not part of it.
        ProjectionState.push(5 << 7);
        ProjectionState.push(9 << 7 | 3);
        assertEquals(2, ProjectionState.getCount());
        assertEquals(5, ProjectionState.getSlot(0));
        assertEquals(9, ProjectionState.getSlot(1));
        ProjectionState.end();
        assertEquals(0, ProjectionState.getCount());
        assertFalse(ProjectionState.active);
    }

    @Test
    void decodersSplitOnePackedValue() {
        // The L keeps the shift in long; an int shift would lose the high bits of the position.
        // Layout: position from bit 17, bit 16, kind in bits 14 and 15, slot in 7 to 13, index in
        // 0 to 6.
        long packed = 0xcafebabeL << 17 | 2 << 14 | 77 << 7 | 99;
        assertEquals(0xcafebabe, ProjectionState.decodePosition(packed));
        assertTrue(ProjectionState.isKindTwo(packed));
        assertTrue(ProjectionState.isVisibleFlag(packed));
        assertEquals(77, ProjectionState.decodeSlot(packed));
        assertEquals(99, ProjectionState.decodeIndex(packed));
        // Setting bit 16 makes the flag false; so does a value of 0.
        assertFalse(ProjectionState.isVisibleFlag(packed | 1 << 16));
        // XOR with 3 turns kind 2 into 1.
        assertFalse(ProjectionState.isKindTwo(packed ^ 3 << 14));
        assertFalse(ProjectionState.isVisibleFlag(0));
    }
}
