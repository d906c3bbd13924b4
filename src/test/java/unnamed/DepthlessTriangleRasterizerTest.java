/*
 * Each test passes DepthlessTriangleRasterizer's constructor, as a reference, to the static check
 * of the same name in TexturedTriangleRasterizerTest, so the two classes share one body per check
 * and a change to a check there applies here too.
 */
package unnamed;

import org.junit.jupiter.api.Test;

/** The checks of TexturedTriangleRasterizerTest, on the rasterizer without depth buffer. */
class DepthlessTriangleRasterizerTest {

    @Test
    void shadedTriangleCoversItsHalfOpenRowsAndColumns() {
        TexturedTriangleRasterizerTest.shadedTriangleCoversItsHalfOpenRowsAndColumns(DepthlessTriangleRasterizer::new);
    }

    @Test
    void vertexOrderAndClippingKeepThePixels() {
        TexturedTriangleRasterizerTest.vertexOrderAndClippingKeepThePixels(DepthlessTriangleRasterizer::new);
    }

    @Test
    void flatTriangleBlendsWithViewportAlpha() {
        TexturedTriangleRasterizerTest.flatTriangleBlendsWithViewportAlpha(DepthlessTriangleRasterizer::new);
    }

    @Test
    void texturedTriangleSamplesTheTexels() {
        TexturedTriangleRasterizerTest.texturedTriangleSamplesTheTexels(DepthlessTriangleRasterizer::new);
    }

    @Test
    void textureWithoutItsSpriteIsDrawnInItsColour() {
        TexturedTriangleRasterizerTest.textureWithoutItsSpriteIsDrawnInItsColour(DepthlessTriangleRasterizer::new);
    }
}
