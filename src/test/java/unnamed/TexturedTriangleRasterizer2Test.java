package unnamed;

import org.junit.jupiter.api.Test;

/** The checks of TexturedTriangleRasterizerTest, on the rasterizer without depth buffer. */
class TexturedTriangleRasterizer2Test {

    @Test
    void shadedTriangleCoversItsHalfOpenRowsAndColumns() {
        TexturedTriangleRasterizerTest.shadedTriangleCoversItsHalfOpenRowsAndColumns(TexturedTriangleRasterizer2::new);
    }

    @Test
    void vertexOrderAndClippingKeepThePixels() {
        TexturedTriangleRasterizerTest.vertexOrderAndClippingKeepThePixels(TexturedTriangleRasterizer2::new);
    }

    @Test
    void flatTriangleBlendsWithViewportAlpha() {
        TexturedTriangleRasterizerTest.flatTriangleBlendsWithViewportAlpha(TexturedTriangleRasterizer2::new);
    }

    @Test
    void texturedTriangleSamplesTheTexels() {
        TexturedTriangleRasterizerTest.texturedTriangleSamplesTheTexels(TexturedTriangleRasterizer2::new);
    }

    @Test
    void textureWithoutItsSpriteIsDrawnInItsColour() {
        TexturedTriangleRasterizerTest.textureWithoutItsSpriteIsDrawnInItsColour(TexturedTriangleRasterizer2::new);
    }
}
