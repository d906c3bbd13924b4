/*
 * Fills screen triangles row by row into PixelBuffer.pixels, testing each pixel against the float
 * depths in PixelBuffer.depth. A triangle is drawn with an interpolated shade, with one flat
 * color, or with texels from viewport.textures. Each triangle method computes fixed-point edge
 * slopes and plane gradients, then picks the topmost vertex and clips rows against 0 and
 * viewport.clipBottom. It walks an upper part and a lower part, handing each row to a span method
 * that clips columns and writes pixels through small per-pixel helpers. The span methods read
 * viewport flags, plus the perspective and opaque fields that the textured methods set before
 * walking; larger depth values win.
 */
package unnamed;

/**
 * Declares no fields of its own. Shared state lives in BaseRasterizer (viewport, shadeTable,
 * perspective, opaque) and in the static PixelBuffer arrays and stride.
 */
public class TexturedTriangleRasterizer extends BaseRasterizer {

  /**
   * Keeps the viewport through the superclass. Every draw call reads clip limits, row offsets,
   * origin and textures from its fields at call time, so changes to those fields show up in the
   * next call.
   */
  public TexturedTriangleRasterizer(Viewport viewport) {
    super(viewport);
  }

  /**
   * Draws a triangle whose shade s is interpolated linearly and whose depth z is interpolated as a
   * plane. Vertex order is free: the three branches below take whichever vertex has the smallest y
   * as the top. A zero determinant (collinear or repeated vertices) draws nothing. Rows at or
   * below viewport.clipBottom are dropped, and rows above 0 are skipped by advancing the edge and
   * plane values, so only rows 0 through clipBottom - 1 reach drawSpan.
   */
  @Override
  public void drawShadedTriangle(
      int y0,
      int y1,
      int y2,
      int x0,
      int x1,
      int x2,
      float z0,
      float z1,
      float z2,
      int s0,
      int s1,
      int s2) {
    // Edge vectors from vertex 0. They feed both the determinant and the shade and depth
    // gradients, which are solved by Cramer's rule.
    int dx01 = x1 - x0;
    int dy01 = y1 - y0;
    int dx02 = x2 - x0;
    int dy02 = y2 - y0;
    int dl01 = s1 - s0;
    int dl02 = s2 - s0;
    float dz01 = z1 - z0;
    float dz02 = z2 - z0;
    int slope12;
    // Edge slopes are x steps per row in 14-bit fixed point; for x going from 10 to 20 over 4
    // rows, (10 << 14) / 4 = 40960, or 2.5 pixels a row. A horizontal edge gets 0, which avoids
    // the division by zero, and the walks below give such an edge zero rows.
    if (y2 != y1) {
      slope12 = ((x2 - x1) << 14) / (y2 - y1);
    } else {
      slope12 = 0;
    }
    int slope01;
    if (y1 != y0) {
      slope01 = (dx01 << 14) / dy01;
    } else {
      slope01 = 0;
    }
    int slope02;
    if (y2 != y0) {
      slope02 = (dx02 << 14) / dy02;
    } else {
      slope02 = 0;
    }
    // det is twice the signed area of the triangle, and its sign follows the winding. It divides
    // every gradient below, so 0 means the vertices are collinear and the method returns without
    // drawing.
    int det = dx01 * dy02 - dx02 * dy01;
    if (det != 0) {
      // Shade gradient per column and per row, with 8 fractional bits. For vertices (0,0), (10,0),
      // (0,10) with shades 0, 100, 0: det = 100, lightDx = (100 * 10 << 8) / 100 = 2560 (10.0 per
      // column) and lightDy = 0.
      int lightDx = ((dl01 * dy02 - dl02 * dy01) << 8) / det;
      int lightDy = ((dl02 * dx01 - dl01 * dx02) << 8) / det;
      // Depth uses the same formula in float, so z changes by exactly zDx per column and zDy per
      // row, with no fixed-point rounding.
      float zDx = (dz01 * dy02 - dz02 * dy01) / (float) det;
      float zDy = (dz02 * dx01 - dz01 * dx02) / (float) det;
      // rowOffsets maps a row to the index of its first pixel in PixelBuffer.pixels. Only the
      // first row of each walk is looked up; later rows add PixelBuffer.stride.
      int[] rowOffsets = super.viewport.rowOffsets;
      int clipBottom = super.viewport.clipBottom;
      int xLong;
      int lightAcc;
      float zAcc;
      int xNext;
      int xShort;
      int pixelRow;
      int rowCount;
      int spanCount;
      // Case one: vertex 0 is topmost (ties allowed). The whole triangle is skipped when its top
      // row is at or below clipBottom. Otherwise the two lower rows are clamped to clipBottom, so
      // the row counts stop there.
      if (y0 <= y1 && y0 <= y2) {
        if (y0 < clipBottom) {
          if (y1 > clipBottom) {
            y1 = clipBottom;
          }
          if (y2 > clipBottom) {
            y2 = clipBottom;
          }
          // Shade plane evaluated at column 0 of row y0, plus one lightDx. drawSpan adds xLeft *
          // dshade to reach the span start, so each pixel receives the plane value of the column
          // to its right.
          lightAcc = lightDx + ((s0 << 8) - lightDx * x0);
          // Depth plane at column 0 of row y0, with the same one-column offset as the shade.
          zAcc = (z0 - zDx * x0) + zDx;
          // Vertex 1 is the middle row. The upper part runs between edges 0-2 and 0-1, and the
          // lower part between edges 0-2 and 1-2. When y1 >= y2, control falls through to the
          // block after this one, where vertex 2 is the middle row.
          if (y1 < y2) {
            // Both edges of the upper part start at x0. Every walked x stays in 14-bit fixed point
            // until the span call shifts it down.
            xShort = xLong = x0 << 14;
            // When the top is above the screen, every running value moves straight to row 0
            // instead of walking the hidden rows. With y0 = -3 and slope02 = 2 << 14, xLong gains
            // 6 << 14, and shade and depth gain three rows of their gradients.
            if (y0 < 0) {
              xLong -= slope02 * y0;
              xShort -= slope01 * y0;
              lightAcc -= lightDy * y0;
              zAcc -= zDy * y0;
              y0 = 0;
            }
            // Edge 1-2 starts at vertex 1 and is advanced to row 0 the same way if it also starts
            // above the screen. It needs no shade or depth start of its own, because those come
            // from the plane, not from the edge.
            xNext = x1 << 14;
            if (y1 < 0) {
              xNext -= slope12 * y1;
              y1 = 0;
            }
            // Picks the left edge using the clipped y values. With a nonempty upper part both
            // edges leave x0, so slope02 < slope01 puts edge 0-2 on the left. With an empty upper
            // part (flat top, or both vertices clipped to row 0), slope01 says nothing. The test
            // then compares the two edges that meet at vertex 2: the one with the larger slope
            // must start further left to reach the other there.
            if ((y1 != y0 && slope02 < slope01) || (y1 == y0 && slope02 > slope12)) {
              // rowCount covers rows y0 to y1 - 1 and spanCount covers rows y1 to y2 - 1. The
              // --count >= 0 test makes a zero or negative count, as left by a triangle wholly
              // above row 0, draw nothing.
              for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                // Spans are half-open: columns xLong >> 14 up to but not including xShort >> 14.
                // The shift drops the fraction, rounding fractional edges toward negative
                // infinity.
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope02;
                xShort += slope01;
                lightAcc += lightDy;
                zAcc += zDy;
              }
              // Lower part: pixelRow carries on from the upper loop, and xNext takes over from
              // xShort once vertex 1 is passed. Shade and depth keep stepping by row, since they
              // belong to the plane rather than to an edge.
              while (--spanCount >= 0) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope02;
                xNext += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope02;
                xShort += slope01;
                lightAcc += lightDy;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope02;
                xNext += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 2 is the middle row, or ties with vertex 1. Edges 0-2 and 0-1 run first; edge
          // 2-1 then replaces edge 0-2, so here xLong is the edge that ends early.
          xShort = xLong = x0 << 14;
          if (y0 < 0) {
            xLong -= slope02 * y0;
            xShort -= slope01 * y0;
            lightAcc -= lightDy * y0;
            zAcc -= zDy * y0;
            y0 = 0;
          }
          // slope12 has the same value whichever end is the start, so it also serves for walking
          // from vertex 2 down to vertex 1.
          xNext = x2 << 14;
          if (y2 < 0) {
            xNext -= y2 * slope12;
            y2 = 0;
          }
          // Same rule with vertices 1 and 2 swapped. A flat top compares edges 0-1 and 2-1, which
          // meet at vertex 1; slope12 > slope01 puts vertex 2 left of vertex 0.
          if ((y2 != y0 && slope02 < slope01) || (y2 == y0 && slope12 > slope01)) {
            // Upper rows y2 - y0, lower rows y1 - y2; when y1 == y2 the lower loop draws nothing.
            for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope02;
              xShort += slope01;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
              xNext += slope12;
              xShort += slope01;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope02;
              xShort += slope01;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
              xNext += slope12;
              xShort += slope01;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
      } else if (y1 <= y2) {
        // Case two: vertex 1 is strictly topmost, because the first test failed while y1 <= y2, so
        // y0 > y1 and the upper part is never empty before clipping. The skip and the clamp work
        // as in case one.
        if (y1 < clipBottom) {
          if (y2 > clipBottom) {
            y2 = clipBottom;
          }
          if (y0 > clipBottom) {
            y0 = clipBottom;
          }
          // Same shade plane as case one, anchored at vertex 1: the value at column 0 of row y1,
          // plus one column.
          lightAcc = (s1 << 8) - x1 * lightDx + lightDx;
          zAcc = (z1 - zDx * x1) + zDx;
          // Vertex 2 is the middle row. Edges 1-0 and 1-2 start at x1, and edge 2-0 finishes the
          // lower part.
          if (y2 < y0) {
            xShort = xLong = x1 << 14;
            if (y1 < 0) {
              xLong -= slope01 * y1;
              xShort -= slope12 * y1;
              lightAcc -= lightDy * y1;
              zAcc -= zDy * y1;
              y1 = 0;
            }
            xNext = x2 << 14;
            if (y2 < 0) {
              xNext -= y2 * slope02;
              y2 = 0;
            }
            // A flat top here means vertices 1 and 2 share a row after clipping. The test then
            // uses edges 1-0 and 2-0, which meet at vertex 0, and the larger slope is the left
            // one.
            if ((y2 != y1 && slope01 < slope12) || (y2 == y1 && slope01 > slope02)) {
              // Upper rows y2 - y1 between edges 1-0 and 1-2, then y0 - y2 rows with edge 2-0 in
              // place of edge 1-2.
              for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope01;
                xNext += slope02;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSpan(
                    PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
                xLong += slope01;
                xNext += slope02;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 0 is the middle row (y2 >= y0). xLong walks edge 1-0 for y0 - y1 rows, then
          // xNext walks edge 0-2 for y2 - y0 rows, while xShort stays on edge 1-2 throughout.
          xShort = xLong = x1 << 14;
          if (y1 < 0) {
            xLong -= slope01 * y1;
            xShort -= slope12 * y1;
            lightAcc -= lightDy * y1;
            zAcc -= zDy * y1;
            y1 = 0;
          }
          // Edge 0-2 begins at vertex 0; slope02 serves in either direction.
          xNext = x0 << 14;
          if (y0 < 0) {
            xNext -= slope02 * y0;
            y0 = 0;
          }
          // No flat-top test is needed, since y0 > y1 before clipping. If both rows are clipped to
          // 0, the upper loop is empty, but slope01 < slope12 still puts vertex 0, and with it
          // edge 0-2, left of edge 1-2.
          if (slope01 < slope12) {
            for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope01;
              xShort += slope12;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            // After vertex 0, the left end comes from xNext on edge 0-2.
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
              xNext += slope02;
              xShort += slope12;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope01;
              xShort += slope12;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
              xNext += slope02;
              xShort += slope12;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
      } else if (y2 < clipBottom) {
        // Case three: vertex 2 is strictly topmost, since y1 > y2 and y0 > y2 follow from the
        // failed tests. The clipBottom test sits in the else-if, so a top row at or below
        // clipBottom falls through every branch and draws nothing.
        if (y0 > clipBottom) {
          y0 = clipBottom;
        }
        if (y1 > clipBottom) {
          y1 = clipBottom;
        }
        // Shade plane at column 0 of row y2, plus one column.
        lightAcc = lightDx + ((s2 << 8) - lightDx * x2);
        zAcc = (z2 - zDx * x2) + zDx;
        // Vertex 0 is the middle row. Edge 2-1 (xLong) and edge 2-0 (xShort) start at x2, and edge
        // 0-1 (xNext) replaces xShort below y0.
        if (y0 < y1) {
          xShort = xLong = x2 << 14;
          if (y2 < 0) {
            xLong -= y2 * slope12;
            xShort -= y2 * slope02;
            lightAcc -= y2 * lightDy;
            zAcc -= zDy * y2;
            y2 = 0;
          }
          // Edge 0-1 begins at vertex 0 and is moved to row 0 if it starts above the screen.
          xNext = x0 << 14;
          if (y0 < 0) {
            xNext -= slope01 * y0;
            y0 = 0;
          }
          // Both upper edges leave x2 on the same row, so their slopes alone decide: slope12 <
          // slope02 puts edge 2-1 on the left for the whole triangle.
          if (slope12 < slope02) {
            for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope12;
              xShort += slope02;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            // Lower part: xNext on edge 0-1 is the right end.
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope12;
              xNext += slope01;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            // Edge 2-1 on the right, so xNext becomes the left end below y0.
            for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope12;
              xShort += slope02;
              lightAcc += lightDy;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSpan(
                  PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
              xLong += slope12;
              xNext += slope01;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
        // Vertex 1 is the middle row, or ties with vertex 0. Edge 2-1 ends at y1 and edge 1-0
        // (xNext) takes over; with y0 == y1 the lower loop is empty.
        xShort = xLong = x2 << 14;
        if (y2 < 0) {
          xLong -= y2 * slope12;
          xShort -= y2 * slope02;
          lightAcc -= y2 * lightDy;
          zAcc -= zDy * y2;
          y2 = 0;
        }
        // Edge 1-0 begins at vertex 1, using slope01 in the downward direction.
        xNext = x1 << 14;
        if (y1 < 0) {
          xNext -= slope01 * y1;
          y1 = 0;
        }
        // Same side rule as above: the upper edges share vertex 2 as their start.
        if (slope12 < slope02) {
          for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
              --rowCount >= 0;
              pixelRow += PixelBuffer.stride) {
            drawSpan(
                PixelBuffer.pixels, pixelRow, 0, 0, xLong >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
            xLong += slope12;
            xShort += slope02;
            lightAcc += lightDy;
            zAcc += zDy;
          }
          // Lower part from y1 to y0 - 1, with xNext on the left.
          while (--spanCount >= 0) {
            drawSpan(
                PixelBuffer.pixels, pixelRow, 0, 0, xNext >> 14, xShort >> 14, lightAcc, lightDx, zAcc, zDx);
            xNext += slope01;
            xShort += slope02;
            lightAcc += lightDy;
            pixelRow += PixelBuffer.stride;
            zAcc += zDy;
          }
          return;
        } else {
          // Edge 2-1 on the right; below y1 xNext is the right end.
          for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
              --rowCount >= 0;
              pixelRow += PixelBuffer.stride) {
            drawSpan(
                PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xLong >> 14, lightAcc, lightDx, zAcc, zDx);
            xLong += slope12;
            xShort += slope02;
            lightAcc += lightDy;
            zAcc += zDy;
          }
          while (--spanCount >= 0) {
            drawSpan(
                PixelBuffer.pixels, pixelRow, 0, 0, xShort >> 14, xNext >> 14, lightAcc, lightDx, zAcc, zDx);
            xNext += slope01;
            xShort += slope02;
            lightAcc += lightDy;
            pixelRow += PixelBuffer.stride;
            zAcc += zDy;
          }
          return;
        }
      }
    }
  }

  /**
   * Uses the same edge walk, clipping and left/right rules as drawShadedTriangle, but with one
   * color c and only depth interpolated. drawSolidSpan uses viewport.alpha to decide whether c is
   * written, blended or ignored.
   */
  @Override
  public void drawFlatTriangle(
      int y0, int y1, int y2, int x0, int x1, int x2, float z0, float z1, float z2, int c) {
    // Edge vectors and depth differences from vertex 0; no shade terms are needed for a flat
    // color.
    int dx01 = x1 - x0;
    int dy01 = y1 - y0;
    int dx02 = x2 - x0;
    int dy02 = y2 - y0;
    float dz01 = z1 - z0;
    float dz02 = z2 - z0;
    // Same 14-bit edge slopes as drawShadedTriangle, with 0 for horizontal edges.
    int slope12;
    if (y2 != y1) {
      slope12 = ((x2 - x1) << 14) / (y2 - y1);
    } else {
      slope12 = 0;
    }
    int slope01;
    if (y1 != y0) {
      slope01 = (dx01 << 14) / dy01;
    } else {
      slope01 = 0;
    }
    int slope02;
    if (y2 != y0) {
      slope02 = (dx02 << 14) / dy02;
    } else {
      slope02 = 0;
    }
    // Only the depth plane is solved here. A zero determinant again draws nothing.
    int det = dx01 * dy02 - dx02 * dy01;
    if (det != 0) {
      // The numerator is float, so det is widened to float, giving the same result as the explicit
      // cast on the next line.
      float zDx = (dz01 * dy02 - dz02 * dy01) / det;
      float zDy = (dz02 * dx01 - dz01 * dx02) / (float) det;
      int[] rowOffsets = super.viewport.rowOffsets;
      int clipBottom = super.viewport.clipBottom;
      float zAcc;
      int xLong;
      int xNext;
      int xShort;
      int pixelRow;
      int rowCount;
      int spanCount;
      // Vertex 0 is topmost, as in drawShadedTriangle; only the depth plane travels with the
      // edges.
      if (y0 <= y1 && y0 <= y2) {
        if (y0 < clipBottom) {
          if (y1 > clipBottom) {
            y1 = clipBottom;
          }
          if (y2 > clipBottom) {
            y2 = clipBottom;
          }
          // This is the depth plane at column 0 plus one zDx, the same one-column offset as in
          // drawShadedTriangle.
          zAcc = (z0 - zDx * x0) + zDx;
          if (y1 < y2) {
            xShort = xLong = x0 << 14;
            // Rows above 0 are skipped by moving the edges and the depth plane straight to row 0.
            if (y0 < 0) {
              xLong -= slope02 * y0;
              xShort -= slope01 * y0;
              zAcc -= zDy * y0;
              y0 = 0;
            }
            // Edge 1-2 starts at vertex 1 and is also moved to row 0 when needed.
            xNext = x1 << 14;
            if (y1 < 0) {
              xNext -= slope12 * y1;
              y1 = 0;
            }
            // Same left/right rule as in drawShadedTriangle: an empty upper part compares the
            // two edges that meet at vertex 2.
            if ((y1 != y0 && slope02 < slope01) || (y1 == y0 && slope02 > slope12)) {
              // drawSolidSpan receives c and the depth plane at column 0 of the row; it adds xLeft
              // * zDx itself.
              for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
                xLong += slope02;
                xShort += slope01;
                zAcc += zDy;
              }
              // Lower part continues from the same pixelRow, with xNext on edge 1-2 as the right
              // end.
              while (--spanCount >= 0) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xNext >> 14, zAcc, zDx);
                xLong += slope02;
                xNext += slope12;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            } else {
              // Edge 0-2 on the right: the same rows, with the span ends swapped.
              for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
                xLong += slope02;
                xShort += slope01;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xLong >> 14, zAcc, zDx);
                xLong += slope02;
                xNext += slope12;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 2 is the middle row, or ties with vertex 1: the same walk as the matching block
          // of drawShadedTriangle, without a shade accumulator.
          xShort = xLong = x0 << 14;
          if (y0 < 0) {
            xLong -= slope02 * y0;
            xShort -= slope01 * y0;
            zAcc -= zDy * y0;
            y0 = 0;
          }
          // Edge 2-1 begins at vertex 2, ready for the lower part.
          xNext = x2 << 14;
          if (y2 < 0) {
            xNext -= y2 * slope12;
            y2 = 0;
          }
          // A flat top of vertices 0 and 2 compares the edges that meet at vertex 1.
          if ((y2 != y0 && slope02 < slope01) || (y2 == y0 && slope12 > slope01)) {
            for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
              xLong += slope02;
              xShort += slope01;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xShort >> 14, zAcc, zDx);
              xNext += slope12;
              xShort += slope01;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
              xLong += slope02;
              xShort += slope01;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xNext >> 14, zAcc, zDx);
              xNext += slope12;
              xShort += slope01;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
      } else if (y1 <= y2) {
        // Vertex 1 is strictly topmost; only the depth plane is re-anchored, at vertex 1.
        if (y1 < clipBottom) {
          if (y2 > clipBottom) {
            y2 = clipBottom;
          }
          if (y0 > clipBottom) {
            y0 = clipBottom;
          }
          // Depth plane at column 0 of row y1, plus one zDx.
          zAcc = (z1 - zDx * x1) + zDx;
          // Vertex 2 is the middle row: edge 2-0 takes over from edge 1-2 below y2.
          if (y2 < y0) {
            xShort = xLong = x1 << 14;
            if (y1 < 0) {
              xLong -= slope01 * y1;
              xShort -= slope12 * y1;
              zAcc -= zDy * y1;
              y1 = 0;
            }
            xNext = x2 << 14;
            if (y2 < 0) {
              xNext -= y2 * slope02;
              y2 = 0;
            }
            // A flat top of vertices 1 and 2 compares edges 1-0 and 2-0, which meet at vertex 0.
            if ((y2 != y1 && slope01 < slope12) || (y2 == y1 && slope01 > slope02)) {
              for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
                xLong += slope01;
                xShort += slope12;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xNext >> 14, zAcc, zDx);
                xLong += slope01;
                xNext += slope02;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
                xLong += slope01;
                xShort += slope12;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xLong >> 14, zAcc, zDx);
                xLong += slope01;
                xNext += slope02;
                pixelRow += PixelBuffer.stride;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 0 is the middle row: edge 1-0 hands over to edge 0-2 at y0, while edge 1-2 runs
          // the full height.
          xShort = xLong = x1 << 14;
          if (y1 < 0) {
            xLong -= slope01 * y1;
            xShort -= slope12 * y1;
            zAcc -= zDy * y1;
            y1 = 0;
          }
          // Edge 0-2 begins at vertex 0.
          xNext = x0 << 14;
          if (y0 < 0) {
            xNext -= slope02 * y0;
            y0 = 0;
          }
          // Upper part non-empty before clipping, so no flat-top case is needed.
          if (slope01 < slope12) {
            for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
              xLong += slope01;
              xShort += slope12;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xShort >> 14, zAcc, zDx);
              xNext += slope02;
              xShort += slope12;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
              xLong += slope01;
              xShort += slope12;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xNext >> 14, zAcc, zDx);
              xNext += slope02;
              xShort += slope12;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
      } else if (y2 < clipBottom) {
        // Vertex 2 is strictly topmost. The clipBottom test is part of the else-if, so a top row
        // at or below it draws nothing.
        if (y0 > clipBottom) {
          y0 = clipBottom;
        }
        if (y1 > clipBottom) {
          y1 = clipBottom;
        }
        // Depth plane at column 0 of row y2, plus one zDx.
        zAcc = (z2 - zDx * x2) + zDx;
        // Vertex 0 is the middle row: edge 0-1 replaces edge 2-0 below y0.
        if (y0 < y1) {
          xShort = xLong = x2 << 14;
          if (y2 < 0) {
            xLong -= y2 * slope12;
            xShort -= y2 * slope02;
            zAcc -= zDy * y2;
            y2 = 0;
          }
          xNext = x0 << 14;
          if (y0 < 0) {
            xNext -= slope01 * y0;
            y0 = 0;
          }
          // Both upper edges leave x2, so slope12 < slope02 alone puts edge 2-1 on the left.
          if (slope12 < slope02) {
            for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
              xLong += slope12;
              xShort += slope02;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xNext >> 14, zAcc, zDx);
              xLong += slope12;
              xNext += slope01;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
              xLong += slope12;
              xShort += slope02;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xLong >> 14, zAcc, zDx);
              xLong += slope12;
              xNext += slope01;
              pixelRow += PixelBuffer.stride;
              zAcc += zDy;
            }
            return;
          }
        }
        // Vertex 1 is the middle row, or ties with vertex 0: edge 1-0 replaces edge 2-1 below y1.
        xShort = xLong = x2 << 14;
        if (y2 < 0) {
          xLong -= y2 * slope12;
          xShort -= y2 * slope02;
          zAcc -= zDy * y2;
          y2 = 0;
        }
        // Edge 1-0 begins at vertex 1.
        xNext = x1 << 14;
        if (y1 < 0) {
          xNext -= slope01 * y1;
          y1 = 0;
        }
        // Same side rule as the block above.
        if (slope12 < slope02) {
          for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
              --rowCount >= 0;
              pixelRow += PixelBuffer.stride) {
            drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xLong >> 14, xShort >> 14, zAcc, zDx);
            xLong += slope12;
            xShort += slope02;
            zAcc += zDy;
          }
          while (--spanCount >= 0) {
            drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xNext >> 14, xShort >> 14, zAcc, zDx);
            xNext += slope01;
            xShort += slope02;
            pixelRow += PixelBuffer.stride;
            zAcc += zDy;
          }
          return;
        } else {
          for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
              --rowCount >= 0;
              pixelRow += PixelBuffer.stride) {
            drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xLong >> 14, zAcc, zDx);
            xLong += slope12;
            xShort += slope02;
            zAcc += zDy;
          }
          while (--spanCount >= 0) {
            drawSolidSpan(PixelBuffer.pixels, pixelRow, c, 0, xShort >> 14, xNext >> 14, zAcc, zDx);
            xNext += slope01;
            xShort += slope02;
            pixelRow += PixelBuffer.stride;
            zAcc += zDy;
          }
          return;
        }
      }
    }
  }

  /**
   * Draws a shaded, depth-tested triangle textured from textureId. The per-vertex (u, v, w) values
   * are integer 3D vectors, and the cross products built below turn them into three linear
   * functions of screen position, whose ratios, taken in drawMappedSpan, give texture coordinates.
   * A texture with no texel array is drawn as a shaded triangle instead. In that case each vertex
   * shade is combined with the texture's shade level through ShadeMath.shade.
   */
  @Override
  public void drawTexturedTriangle(
      int y0,
      int y1,
      int y2,
      int x0,
      int x1,
      int x2,
      float z0,
      float z1,
      float z2,
      int s0,
      int s1,
      int s2,
      int u0,
      int u1,
      int u2,
      int v0,
      int v1,
      int v2,
      int w0,
      int w1,
      int w2,
      int textureId) {
    // Texels are fetched from the viewport's texture store on every call; a null array selects the
    // untextured fallback.
    int[] texels = super.viewport.textures.texels(textureId);
    if (texels == null) {
      int level = super.viewport.textures.shadeLevel(textureId);
      // The fallback goes through drawShadedTriangle, so it uses that method's 8-bit shade scale,
      // ignores u, v and w, and leaves perspective and opaque as they were.
      drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2,
          ShadeMath.shade(level, s0),
          ShadeMath.shade(level, s1),
          ShadeMath.shade(level, s2));
    } else {
      // Both flags must be set before any span is drawn. The span methods read perspective to
      // choose the texel layout and opaque to decide whether texels equal to 0 are drawn.
      super.perspective = super.viewport.textures.isPerspective(textureId);
      super.opaque = super.viewport.textures.isOpaque(textureId);
      // Same edge vectors and shade differences as drawShadedTriangle.
      int dx01 = x1 - x0;
      int dy01 = y1 - y0;
      int dx02 = x2 - x0;
      int dy02 = y2 - y0;
      int ds01 = s1 - s0;
      int ds02 = s2 - s0;
      // slope01 and slope12 match drawShadedTriangle. slope20 divides (x0 - x2) by (y0 - y2),
      // which equals slope02 there, since both signs flip.
      int slope01 = 0;
      if (y1 != y0) {
        slope01 = ((x1 - x0) << 14) / (y1 - y0);
      }
      int slope12 = 0;
      if (y2 != y1) {
        slope12 = ((x2 - x1) << 14) / (y2 - y1);
      }
      int slope20 = 0;
      if (y2 != y0) {
        slope20 = ((x0 - x2) << 14) / (y0 - y2);
      }
      // Same determinant test as the other triangle methods: collinear vertices draw nothing.
      int det = dx01 * dy02 - dx02 * dy01;
      if (det != 0) {
        // The shade gradient here has 9 fractional bits, one more than in drawShadedTriangle.
        // The span shifts right by only 8, so the light reaching the texel plot is twice the
        // interpolated s.
        int lightDx = ((ds01 * dy02 - ds02 * dy01) << 9) / det;
        int lightDy = ((ds02 * dx01 - ds01 * dx02) << 9) / det;
        float dz01 = z1 - z0;
        float dz02 = z2 - z0;
        float zDx = (dz01 * dy02 - dz02 * dy01) / (float) det;
        float zDy = (dz02 * dx01 - dz01 * dx02) / (float) det;
        // The X and Y terms are divided by texelDivisor and the base terms are not. Each
        // accumulator therefore equals 2^14 times C · (dx / texelDivisor, dy / texelDivisor, 1)
        // for its cross product C, with dx and dy measured from viewport.originX and originY.
        int texelDivisor = super.viewport.texelDivisor;
        // e1 = vertex 0 minus vertex 1 and e2 = vertex 2 minus vertex 0, both in (u, v, w) space.
        int du01 = u0 - u1;
        int dv01 = v0 - v1;
        int dw01 = w0 - w1;
        int du20 = u2 - u0;
        int dv20 = v2 - v0;
        int dw20 = w2 - w0;
        // The u terms are the components of e2 × P0, where P0 = (u0, v0, w0). The z component goes
        // into the base, x into the per-column step and y into the per-row step, and all carry 14
        // fractional bits.
        int uBase = du20 * v0 - dv20 * u0 << 14;
        // The products are formed in int. The widening to long happens before the shifts by 3 and
        // 14 and before the division, and the quotient is cast back to int.
        int uPerX = (int) (((long) (dv20 * w0 - v0 * dw20) << 3 << 14) / texelDivisor);
        int uPerY = (int) (((long) (u0 * dw20 - w0 * du20) << 14) / texelDivisor);
        // The v terms come from e1 × P0 in the same way: base from z, column step from x, row step
        // from y.
        int vBase = v0 * du01 - u0 * dv01 << 14;
        int vPerX = (int) (((long) (w0 * dv01 - v0 * dw01) << 3 << 14) / texelDivisor);
        int vPerY = (int) (((long) (u0 * dw01 - w0 * du01) << 14) / texelDivisor);
        // The w terms come from e2 × e1, which does not involve P0. A span divides u and v by a
        // shifted w to get texture coordinates.
        int wBase = dv01 * du20 - dv20 * du01 << 14;
        int wPerX = (int) (((long) (dv20 * dw01 - dv01 * dw20) << 3 << 14) / texelDivisor);
        int wPerY = (int) (((long) (dw20 * du01 - du20 * dw01) << 14) / texelDivisor);
        // Row lookup and bottom clip, as in the other triangle methods.
        int[] rowOffsets = super.viewport.rowOffsets;
        int clipBottom = super.viewport.clipBottom;
        int lightAcc;
        float zAcc;
        int uAcc;
        int vAcc;
        int wAcc;
        int xLong;
        int xShort;
        int xNext;
        int pixelRow;
        int rowCount;
        int spanCount;
        int rowFromOrigin;
        // Vertex 0 is topmost: the same skip, clamp and walk as drawShadedTriangle, with the
        // texture accumulators carried alongside.
        if (y0 <= y1 && y0 <= y2) {
          if (y0 < clipBottom) {
            if (y1 > clipBottom) {
              y1 = clipBottom;
            }
            if (y2 > clipBottom) {
              y2 = clipBottom;
            }
            // The shade plane carries 9 fractional bits here (s0 << 9), matching lightDx and
            // lightDy.
            lightAcc = lightDx + ((s0 << 9) - lightDx * x0);
            zAcc = (z0 - zDx * x0) + zDx;
            // Vertex 1 is the middle row: edge 0-2 uses slope20 and edge 1-2 finishes the lower
            // part.
            if (y1 < y2) {
              xShort = xLong = x0 << 14;
              if (y0 < 0) {
                xLong -= slope20 * y0;
                xShort -= slope01 * y0;
                lightAcc -= lightDy * y0;
                zAcc -= zDy * y0;
                y0 = 0;
              }
              xNext = x1 << 14;
              if (y1 < 0) {
                xNext -= slope12 * y1;
                y1 = 0;
              }
              // The texture accumulators are evaluated directly at the first drawn row, after y0
              // has been clipped to 0. Unlike shade and depth, they therefore need no stepping
              // over hidden rows.
              rowFromOrigin = y0 - super.viewport.originY;
              uAcc = uBase + uPerY * rowFromOrigin;
              vAcc = vBase + vPerY * rowFromOrigin;
              wAcc = wBase + wPerY * rowFromOrigin;
              // Same left/right rule as in drawShadedTriangle, with slope20 standing for edge
              // 0–2.
              if ((y1 != y0 && slope20 < slope01) || (y1 == y0 && slope20 > slope12)) {
                // Each row passes its u, v, w at column originX together with the eight-column X
                // steps; drawMappedSpan works out the values at xLeft itself.
                for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xShort += slope01;
                  lightAcc += lightDy;
                  // Texture values step by their per-row terms, just as shade and depth do.
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                // Lower part: xNext on edge 1-2 becomes the right end, and the texture rows keep
                // stepping.
                while (--spanCount >= 0) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xNext >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xNext += slope12;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              } else {
                for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xShort += slope01;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xLong >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xNext += slope12;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              }
            }
            // Vertex 2 is the middle row, or ties with vertex 1: edge 2-1 takes over from edge 0-2
            // below y2.
            xShort = xLong = x0 << 14;
            if (y0 < 0) {
              xLong -= slope20 * y0;
              xShort -= slope01 * y0;
              lightAcc -= lightDy * y0;
              zAcc -= zDy * y0;
              y0 = 0;
            }
            // Edge 2-1 begins at vertex 2; slope12 serves in either direction.
            xNext = x2 << 14;
            if (y2 < 0) {
              xNext -= y2 * slope12;
              y2 = 0;
            }
            // Texture rows start at the clipped y0, as in the block above.
            rowFromOrigin = y0 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            // A flat top of vertices 0 and 2 compares edges 0-1 and 2-1, which meet at vertex 1.
            if ((y2 != y0 && slope20 < slope01) || (y2 == y0 && slope12 > slope01)) {
              for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope20;
                xShort += slope01;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xShort >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope12;
                xShort += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope20;
                xShort += slope01;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xNext >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope12;
                xShort += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
        } else if (y1 <= y2) {
          // Vertex 1 is strictly topmost: the shade plane and the texture rows are anchored at y1.
          if (y1 < clipBottom) {
            if (y2 > clipBottom) {
              y2 = clipBottom;
            }
            if (y0 > clipBottom) {
              y0 = clipBottom;
            }
            // Shade plane at column 0 of row y1, with 9 fractional bits, plus one column.
            lightAcc = lightDx + ((s1 << 9) - x1 * lightDx);
            zAcc = (z1 - zDx * x1) + zDx;
            // Vertex 2 is the middle row: edge 2-0 (slope20) replaces edge 1-2 below y2.
            if (y2 < y0) {
              xShort = xLong = x1 << 14;
              if (y1 < 0) {
                xLong -= slope01 * y1;
                xShort -= slope12 * y1;
                lightAcc -= lightDy * y1;
                zAcc -= zDy * y1;
                y1 = 0;
              }
              xNext = x2 << 14;
              if (y2 < 0) {
                xNext -= y2 * slope20;
                y2 = 0;
              }
              // Texture rows start at y1, after y1 has been clipped to 0.
              rowFromOrigin = y1 - super.viewport.originY;
              uAcc = uBase + uPerY * rowFromOrigin;
              vAcc = vBase + vPerY * rowFromOrigin;
              wAcc = wBase + wPerY * rowFromOrigin;
              // A flat top of vertices 1 and 2 compares edges 1-0 and 2-0, which meet at vertex 0.
              if ((y2 != y1 && slope01 < slope12) || (y2 == y1 && slope01 > slope20)) {
                for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xShort += slope12;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xNext >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xNext += slope20;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              } else {
                for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xShort += slope12;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xLong >> 14,
                      lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xNext += slope20;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              }
            }
            // Vertex 0 is the middle row: edge 1-0 hands over to edge 0-2 (xNext) at y0.
            xShort = xLong = x1 << 14;
            if (y1 < 0) {
              xLong -= slope01 * y1;
              xShort -= slope12 * y1;
              lightAcc -= lightDy * y1;
              zAcc -= zDy * y1;
              y1 = 0;
            }
            // Edge 0-2 begins at vertex 0 and uses slope20.
            xNext = x0 << 14;
            if (y0 < 0) {
              xNext -= slope20 * y0;
              y0 = 0;
            }
            // Texture rows again start at the clipped y1.
            rowFromOrigin = y1 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            // Both upper edges leave x1, so slope01 < slope12 alone decides the sides.
            if (slope01 < slope12) {
              for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xShort >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope20;
                xShort += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xNext >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope20;
                xShort += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
        } else if (y2 < clipBottom) {
          // Vertex 2 is strictly topmost. A top row at or below clipBottom fails the else-if, and
          // nothing is drawn.
          if (y0 > clipBottom) {
            y0 = clipBottom;
          }
          if (y1 > clipBottom) {
            y1 = clipBottom;
          }
          // Shade plane at column 0 of row y2, with 9 fractional bits, plus one column.
          lightAcc = (s2 << 9) - lightDx * x2 + lightDx;
          zAcc = (z2 - zDx * x2) + zDx;
          // Vertex 0 is the middle row: edge 0-1 replaces edge 2-0 below y0.
          if (y0 < y1) {
            xShort = xLong = x2 << 14;
            if (y2 < 0) {
              xLong -= y2 * slope12;
              xShort -= y2 * slope20;
              lightAcc -= y2 * lightDy;
              zAcc -= zDy * y2;
              y2 = 0;
            }
            xNext = x0 << 14;
            if (y0 < 0) {
              xNext -= slope01 * y0;
              y0 = 0;
            }
            // Texture rows start at y2, after y2 has been clipped to 0.
            rowFromOrigin = y2 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            // Both upper edges leave x2; slope12 < slope20 puts edge 2-1 on the left.
            if (slope12 < slope20) {
              for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xShort += slope20;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xNext >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xNext += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xShort += slope20;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xLong >> 14,
                    lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xNext += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 1 is the middle row, or ties with vertex 0: edge 1-0 replaces edge 2-1 below
          // y1.
          xShort = xLong = x2 << 14;
          if (y2 < 0) {
            xLong -= y2 * slope12;
            xShort -= y2 * slope20;
            lightAcc -= y2 * lightDy;
            zAcc -= zDy * y2;
            y2 = 0;
          }
          // Edge 1-0 begins at vertex 1.
          xNext = x1 << 14;
          if (y1 < 0) {
            xNext -= slope01 * y1;
            y1 = 0;
          }
          // Texture rows start at the clipped y2.
          rowFromOrigin = y2 - super.viewport.originY;
          uAcc = uBase + uPerY * rowFromOrigin;
          vAcc = vBase + vPerY * rowFromOrigin;
          wAcc = wBase + wPerY * rowFromOrigin;
          // Same side rule as the block above.
          if (slope12 < slope20) {
            for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14, xShort >> 14,
                  lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xLong += slope12;
              xShort += slope20;
              lightAcc += lightDy;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14, xShort >> 14,
                  lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xNext += slope01;
              xShort += slope20;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xLong >> 14,
                  lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xLong += slope12;
              xShort += slope20;
              lightAcc += lightDy;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawMappedSpan(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14, xNext >> 14,
                  lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xNext += slope01;
              xShort += slope20;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            return;
          }
        }
      }
    }
  }

  /**
   * Same setup as drawTexturedTriangle, but rows go to drawMappedSpanSmooth, which divides only at
   * the two span ends.
   */
  @Override
  public void drawTexturedTriangleHq(
      int y0,
      int y1,
      int y2,
      int x0,
      int x1,
      int x2,
      float z0,
      float z1,
      float z2,
      int s0,
      int s1,
      int s2,
      int u0,
      int u1,
      int u2,
      int v0,
      int v1,
      int v2,
      int w0,
      int w1,
      int w2,
      int textureId) {
    // Same texture lookup and shaded fallback as drawTexturedTriangle.
    int[] texels = super.viewport.textures.texels(textureId);
    if (texels == null) {
      int level = super.viewport.textures.shadeLevel(textureId);
      drawShadedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2,
          ShadeMath.shade(level, s0),
          ShadeMath.shade(level, s1),
          ShadeMath.shade(level, s2));
    } else {
      // Both flags are set before any span is drawn, as in drawTexturedTriangle.
      super.perspective = super.viewport.textures.isPerspective(textureId);
      super.opaque = super.viewport.textures.isOpaque(textureId);
      int dx01 = x1 - x0;
      int dy01 = y1 - y0;
      int dx02 = x2 - x0;
      int dy02 = y2 - y0;
      int ds01 = s1 - s0;
      int ds02 = s2 - s0;
      int slope01 = 0;
      if (y1 != y0) {
        slope01 = ((x1 - x0) << 14) / (y1 - y0);
      }
      int slope12 = 0;
      if (y2 != y1) {
        slope12 = ((x2 - x1) << 14) / (y2 - y1);
      }
      int slope20 = 0;
      if (y2 != y0) {
        slope20 = ((x0 - x2) << 14) / (y0 - y2);
      }
      int det = dx01 * dy02 - dx02 * dy01;
      if (det != 0) {
        // The shade gradient again has 9 fractional bits, so the light reaching the texel plot is
        // twice the interpolated s.
        int lightDx = ((ds01 * dy02 - ds02 * dy01) << 9) / det;
        int lightDy = ((ds02 * dx01 - ds01 * dx02) << 9) / det;
        float dz01 = z1 - z0;
        float dz02 = z2 - z0;
        float zDx = (dz01 * dy02 - dz02 * dy01) / (float) det;
        float zDy = (dz02 * dx01 - dz01 * dx02) / (float) det;
        int texelDivisor = super.viewport.texelDivisor;
        int du01 = u0 - u1;
        int dv01 = v0 - v1;
        int dw01 = w0 - w1;
        int du20 = u2 - u0;
        int dv20 = v2 - v0;
        int dw20 = w2 - w0;
        int uBase = du20 * v0 - dv20 * u0 << 14;
        // Unlike drawTexturedTriangle, the X terms carry no extra << 3. drawMappedSpanSmooth
        // multiplies them by the column distance directly, as one-column steps.
        int uPerX = (int) (((long) (dv20 * w0 - v0 * dw20) << 14) / texelDivisor);
        int uPerY = (int) (((long) (u0 * dw20 - w0 * du20) << 14) / texelDivisor);
        int vBase = v0 * du01 - u0 * dv01 << 14;
        int vPerX = (int) (((long) (w0 * dv01 - v0 * dw01) << 14) / texelDivisor);
        int vPerY = (int) (((long) (u0 * dw01 - w0 * du01) << 14) / texelDivisor);
        int wBase = dv01 * du20 - dv20 * du01 << 14;
        int wPerX = (int) (((long) (dv20 * dw01 - dv01 * dw20) << 14) / texelDivisor);
        int wPerY = (int) (((long) (dw20 * du01 - du20 * dw01) << 14) / texelDivisor);
        int[] rowOffsets = super.viewport.rowOffsets;
        int clipBottom = super.viewport.clipBottom;
        int lightAcc;
        float zAcc;
        int uAcc;
        int vAcc;
        int wAcc;
        int xLong;
        int xShort;
        int xNext;
        int pixelRow;
        int rowCount;
        int spanCount;
        int rowFromOrigin;
        if (y0 <= y1 && y0 <= y2) {
          if (y0 < clipBottom) {
            if (y1 > clipBottom) {
              y1 = clipBottom;
            }
            if (y2 > clipBottom) {
              y2 = clipBottom;
            }
            // Shade plane at column 0 of row y0, with 9 fractional bits, plus one column.
            lightAcc = lightDx + ((s0 << 9) - lightDx * x0);
            zAcc = (z0 - zDx * x0) + zDx;
            if (y1 < y2) {
              xShort = xLong = x0 << 14;
              // Depth and shade are advanced before y0 is reset to 0, since both use the old
              // negative y0.
              if (y0 < 0) {
                xLong -= slope20 * y0;
                xShort -= slope01 * y0;
                zAcc -= zDy * y0;
                lightAcc -= lightDy * y0;
                y0 = 0;
              }
              xNext = x1 << 14;
              if (y1 < 0) {
                xNext -= slope12 * y1;
                y1 = 0;
              }
              // Texture rows start at the clipped y0, so they need no stepping over hidden rows.
              rowFromOrigin = y0 - super.viewport.originY;
              uAcc = uBase + uPerY * rowFromOrigin;
              vAcc = vBase + vPerY * rowFromOrigin;
              wAcc = wBase + wPerY * rowFromOrigin;
              if ((y1 != y0 && slope20 < slope01) || (y1 == y0 && slope20 > slope12)) {
                for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  // Rows go to drawMappedSpanSmooth with the same arguments drawMappedSpan would
                  // get, except that the X steps cover one column.
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                      xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xShort += slope01;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                      xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xNext += slope12;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              } else {
                for (spanCount = y2 - y1, rowCount = y1 - y0, pixelRow = rowOffsets[y0];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                      xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xShort += slope01;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                      xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope20;
                  xNext += slope12;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              }
            }
            // Vertex 2 is the middle row, or ties with vertex 1: edge 2-1 replaces edge 0-2 below
            // y2.
            xShort = xLong = x0 << 14;
            if (y0 < 0) {
              xLong -= slope20 * y0;
              xShort -= slope01 * y0;
              zAcc -= zDy * y0;
              lightAcc -= lightDy * y0;
              y0 = 0;
            }
            xNext = x2 << 14;
            if (y2 < 0) {
              xNext -= y2 * slope12;
              y2 = 0;
            }
            rowFromOrigin = y0 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            // A flat top of vertices 0 and 2 compares the edges that meet at vertex 1.
            if ((y2 != y0 && slope20 < slope01) || (y2 == y0 && slope12 > slope01)) {
              for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                    xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope20;
                xShort += slope01;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                    xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope12;
                xShort += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y1 - y2, rowCount = y2 - y0, pixelRow = rowOffsets[y0];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                    xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope20;
                xShort += slope01;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                    xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope12;
                xShort += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
        } else if (y1 <= y2) {
          // Vertex 1 is strictly topmost; shade, depth and the texture rows are anchored at y1.
          if (y1 < clipBottom) {
            if (y2 > clipBottom) {
              y2 = clipBottom;
            }
            if (y0 > clipBottom) {
              y0 = clipBottom;
            }
            // Shade plane at column 0 of row y1, with 9 fractional bits, plus one column.
            lightAcc = lightDx + ((s1 << 9) - x1 * lightDx);
            zAcc = (z1 - zDx * x1) + zDx;
            if (y2 < y0) {
              xShort = xLong = x1 << 14;
              if (y1 < 0) {
                xLong -= slope01 * y1;
                xShort -= slope12 * y1;
                zAcc -= zDy * y1;
                lightAcc -= lightDy * y1;
                y1 = 0;
              }
              xNext = x2 << 14;
              if (y2 < 0) {
                xNext -= y2 * slope20;
                y2 = 0;
              }
              // Texture rows start at y1, after y1 has been clipped to 0.
              rowFromOrigin = y1 - super.viewport.originY;
              uAcc = uBase + uPerY * rowFromOrigin;
              vAcc = vBase + vPerY * rowFromOrigin;
              wAcc = wBase + wPerY * rowFromOrigin;
              if ((y2 != y1 && slope01 < slope12) || (y2 == y1 && slope01 > slope20)) {
                for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                      xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xShort += slope12;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                      xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xNext += slope20;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              } else {
                for (spanCount = y0 - y2, rowCount = y2 - y1, pixelRow = rowOffsets[y1];
                    --rowCount >= 0;
                    pixelRow += PixelBuffer.stride) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                      xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xShort += slope12;
                  lightAcc += lightDy;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                while (--spanCount >= 0) {
                  drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                      xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                  xLong += slope01;
                  xNext += slope20;
                  lightAcc += lightDy;
                  pixelRow += PixelBuffer.stride;
                  uAcc += uPerY;
                  vAcc += vPerY;
                  wAcc += wPerY;
                  zAcc += zDy;
                }
                return;
              }
            }
            // Vertex 0 is the middle row: edge 1-0 hands over to edge 0-2 at y0.
            xShort = xLong = x1 << 14;
            if (y1 < 0) {
              xLong -= slope01 * y1;
              xShort -= slope12 * y1;
              zAcc -= zDy * y1;
              lightAcc -= lightDy * y1;
              y1 = 0;
            }
            xNext = x0 << 14;
            if (y0 < 0) {
              xNext -= slope20 * y0;
              y0 = 0;
            }
            rowFromOrigin = y1 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            if (slope01 < slope12) {
              for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                    xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                    xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope20;
                xShort += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y2 - y0, rowCount = y0 - y1, pixelRow = rowOffsets[y1];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                    xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope01;
                xShort += slope12;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                    xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xNext += slope20;
                xShort += slope12;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
        } else if (y2 < clipBottom) {
          // Vertex 2 is strictly topmost, so the upper part is non-empty before clipping.
          if (y0 > clipBottom) {
            y0 = clipBottom;
          }
          if (y1 > clipBottom) {
            y1 = clipBottom;
          }
          // Shade plane at column 0 of row y2, with 9 fractional bits, plus one column.
          lightAcc = (s2 << 9) - lightDx * x2 + lightDx;
          zAcc = (z2 - zDx * x2) + zDx;
          if (y0 < y1) {
            xShort = xLong = x2 << 14;
            if (y2 < 0) {
              xLong -= y2 * slope12;
              xShort -= y2 * slope20;
              zAcc -= zDy * y2;
              lightAcc -= y2 * lightDy;
              y2 = 0;
            }
            xNext = x0 << 14;
            if (y0 < 0) {
              xNext -= slope01 * y0;
              y0 = 0;
            }
            // Texture rows start at the clipped y2.
            rowFromOrigin = y2 - super.viewport.originY;
            uAcc = uBase + uPerY * rowFromOrigin;
            vAcc = vBase + vPerY * rowFromOrigin;
            wAcc = wBase + wPerY * rowFromOrigin;
            if (slope12 < slope20) {
              for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                    xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xShort += slope20;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                    xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xNext += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            } else {
              for (spanCount = y1 - y0, rowCount = y0 - y2, pixelRow = rowOffsets[y2];
                  --rowCount >= 0;
                  pixelRow += PixelBuffer.stride) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                    xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xShort += slope20;
                lightAcc += lightDy;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              while (--spanCount >= 0) {
                drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                    xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
                xLong += slope12;
                xNext += slope01;
                lightAcc += lightDy;
                pixelRow += PixelBuffer.stride;
                uAcc += uPerY;
                vAcc += vPerY;
                wAcc += wPerY;
                zAcc += zDy;
              }
              return;
            }
          }
          // Vertex 1 is the middle row, or ties with vertex 0: edge 1-0 replaces edge 2-1 below
          // y1.
          xShort = xLong = x2 << 14;
          if (y2 < 0) {
            xLong -= y2 * slope12;
            xShort -= y2 * slope20;
            zAcc -= zDy * y2;
            lightAcc -= y2 * lightDy;
            y2 = 0;
          }
          xNext = x1 << 14;
          if (y1 < 0) {
            xNext -= slope01 * y1;
            y1 = 0;
          }
          rowFromOrigin = y2 - super.viewport.originY;
          uAcc = uBase + uPerY * rowFromOrigin;
          vAcc = vBase + vPerY * rowFromOrigin;
          wAcc = wBase + wPerY * rowFromOrigin;
          if (slope12 < slope20) {
            for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xLong >> 14,
                  xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xLong += slope12;
              xShort += slope20;
              lightAcc += lightDy;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xNext >> 14,
                  xShort >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xNext += slope01;
              xShort += slope20;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            return;
          } else {
            for (spanCount = y0 - y1, rowCount = y1 - y2, pixelRow = rowOffsets[y2];
                --rowCount >= 0;
                pixelRow += PixelBuffer.stride) {
              drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                  xLong >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xLong += slope12;
              xShort += slope20;
              lightAcc += lightDy;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            while (--spanCount >= 0) {
              drawMappedSpanSmooth(PixelBuffer.pixels, texels, 0, 0, pixelRow, xShort >> 14,
                  xNext >> 14, lightAcc, lightDx, zAcc, zDx, uAcc, vAcc, wAcc, uPerX, vPerX, wPerX);
              xNext += slope01;
              xShort += slope20;
              lightAcc += lightDy;
              pixelRow += PixelBuffer.stride;
              uAcc += uPerY;
              vAcc += vPerY;
              wAcc += wPerY;
              zAcc += zDy;
            }
            return;
          }
        }
      }
    }
  }

  /**
   * Writes both color and depth when depthTest passes, and otherwise keeps both, without a branch.
   * pass is 1 or 0 and blend is its complement, so each store keeps exactly one of its two terms.
   * Multiplying an int by 1 or 0 keeps it whole, sign bit included.
   */
  final void writeWithDepth(int[] pixels, float[] depths, int pixelIndex, int color, float depth) {
    // Any depth test result becomes 1 or 0 here.
    int pass = depthTest(depths[pixelIndex], depth) ? 1 : 0;
    int blend = 1 - pass;
    pixels[pixelIndex] = blend * pixels[pixelIndex] + pass * color;
    depths[pixelIndex] = pass * depth + blend * depths[pixelIndex];
  }

  /**
   * Depth-tested write of a palette color. c is a shade with 8 fractional bits; it is looked up as
   * in drawSpan, and depth is stored only when the test passes.
   */
  final void writeIndexedWithDepth(int[] pixels, float[] depths, int pixelIndex, int c, float depth) {
    if (depthTest(depths[pixelIndex], depth)) {
      // The mask term is 0 for negative c and all ones otherwise, so negative shades map to entry
      // 0; >> 8 then drops the fraction. For c = 0x1234 the entry is 0x12.
      pixels[pixelIndex] = super.shadeTable[(c & ((c >> 31 & 1) - 1)) >> 8];
      depths[pixelIndex] = depth;
    }
  }

  /**
   * Mixes a color into the pixel under the depth test without writing depth, so later fragments
   * are still tested against the older depth. color must already be scaled by 256 - alpha; this
   * method scales only the current pixel, by alpha.
   */
  final void blendWithDepth(int[] pixels, float[] depths, int pixelIndex, int color, int alpha, float depth) {
    if (depthTest(depths[pixelIndex], depth)) {
      int current = pixels[pixelIndex];
      // Red and blue share one multiply and green gets another. For alpha up to 256, a channel
      // product fits in 16 bits, so red and blue cannot run into each other before the >> 8 and
      // the mask. With alpha 64, a quarter of the old pixel remains.
      pixels[pixelIndex] =
          (((current & 0xff00ff) * alpha >> 8) & 0xff00ff)
              + color
              + (((alpha * (current & 0xff00)) >> 8) & 0xff00);
    }
  }

  /**
   * Palette version of blendWithDepth. It looks up index as writeIndexedWithDepth does, scales
   * that color by dstA and the current pixel by srcA, and adds the two; depth is left unchanged.
   */
  final void blendColorWithDepth(
      int[] pixels, float[] depths, int pixelIndex, int index, int srcA, int dstA, float depth) {
    if (depthTest(depths[pixelIndex], depth)) {
      int paletteColor = super.shadeTable[(index & ((index >> 31 & 1) - 1)) >> 8];
      // With srcA = dstA = 128, each channel becomes half old plus half new, each half rounded
      // down.
      int blended = ((paletteColor & 0xff00) * dstA >> 8 & 0xff00)
          + ((paletteColor & 0xff00ff) * dstA >> 8 & 0xff00ff);
      int current = pixels[pixelIndex];
      pixels[pixelIndex] =
          blended
              + (((current & 0xff00ff) * srcA >> 8) & 0xff00ff)
              + (((srcA * (current & 0xff00)) >> 8) & 0xff00);
    }
  }

  /**
   * Draws one shaded row segment from xLeft up to, but not including, xRight. shade is the row's
   * plane value at column 0 with 8 fractional bits and steps by dshade per column, while z steps
   * by dz.
   */
  final void drawSpan(
      int[] pixels,
      int pixelRow,
      int ignore0,
      int ignore1,
      int xLeft,
      int xRight,
      int shade,
      int dshade,
      float z,
      float dz) {
    // With clipping on, the right end is cut to clipRight and the left end to 0; with it off, the
    // caller's ends are used as given.
    if (super.viewport.clipEnabled) {
      if (xRight > super.viewport.clipRight) {
        xRight = super.viewport.clipRight;
      }
      if (xLeft < 0) {
        xLeft = 0;
      }
    }
    // An empty or reversed span, including one that clipping removed, writes nothing. Every
    // do-while below relies on having at least one pixel.
    if (xLeft < xRight) {
      int pixelIndex = pixelRow + xLeft;
      // Shade and depth at the span's first column, derived from the column-0 values passed in.
      int c = shade + xLeft * dshade;
      float zAcc = z + dz * xLeft;
      if (super.viewport.smoothFilter) {
        // one shade lookup per block of four pixels
        int step = (xRight - xLeft) >> 2;
        int step1 = dshade << 2;
        // An alpha of 0 writes through writeWithDepth; any other value blends with the current
        // pixel.
        if (super.viewport.alpha == 0) {
          if (step > 0) {
            do {
              // Same clamp-to-zero and fraction drop as in writeIndexedWithDepth.
              int color = super.shadeTable[(c & ((c >> 31 & 1) - 1)) >> 8];
              c += step1;
              writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, zAcc); zAcc += dz; pixelIndex++;
              writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, zAcc); zAcc += dz; pixelIndex++;
              writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, zAcc); zAcc += dz; pixelIndex++;
              writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, zAcc); zAcc += dz; pixelIndex++;
            } while (--step > 0);
          }
          // The leftover pixels share one more lookup, at the shade reached after the last block.
          int rest = (xRight - xLeft) & 3;
          if (rest > 0) {
            int color = super.shadeTable[(c & ((c >> 31 & 1) - 1)) >> 8];
            do {
              writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, zAcc);
              zAcc += dz;
              pixelIndex++;
            } while (--rest > 0);
          }
        } else {
          // srcA weights the pixel already in the buffer and dstA the new color, so a larger alpha
          // keeps more of the old pixel.
          int srcA = super.viewport.alpha;
          int dstA = 256 - super.viewport.alpha;
          if (step > 0) {
            do {
              int color = super.shadeTable[(c & ((c >> 31 & 1) - 1)) >> 8];
              c += step1;
              // The new color is scaled by dstA once per block, so blendWithDepth only has to
              // scale the old pixel.
              int processed = ((((color & 0xff00ff) * dstA) >> 8) & 0xff00ff)
                  + ((dstA * (color & 0xff00)) >> 8 & 0xff00);
              blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, processed, srcA, zAcc); pixelIndex++; zAcc += dz;
              blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, processed, srcA, zAcc); pixelIndex++; zAcc += dz;
              blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, processed, srcA, zAcc); pixelIndex++; zAcc += dz;
              blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, processed, srcA, zAcc); pixelIndex++; zAcc += dz;
            } while (--step > 0);
          }
          int rest = (xRight - xLeft) & 3;
          if (rest > 0) {
            int color = super.shadeTable[(c & ((c >> 31 & 1) - 1)) >> 8];
            int processed = ((((color & 0xff00ff) * dstA) >> 8) & 0xff00ff)
                + ((dstA * (color & 0xff00)) >> 8 & 0xff00);
            do {
              blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, processed, srcA, zAcc);
              pixelIndex++;
              zAcc += dz;
            } while (--rest > 0);
          }
        }
      } else {
        // Without the filter every pixel looks up its own shade. step counts pixels here and is at
        // least 1, because xLeft < xRight.
        int step = xRight - xLeft;
        if (super.viewport.alpha == 0) {
          do {
            writeIndexedWithDepth(pixels, PixelBuffer.depth, pixelIndex, c, zAcc);
            zAcc += dz;
            pixelIndex++;
            c += dshade;
          } while (--step > 0);
        } else {
          // Per-pixel blend; blendColorWithDepth does its own palette lookup and scaling for each
          // pixel.
          int srcA = super.viewport.alpha;
          int dstA = 256 - super.viewport.alpha;
          do {
            blendColorWithDepth(pixels, PixelBuffer.depth, pixelIndex, c, srcA, dstA, zAcc);
            zAcc += dz;
            pixelIndex++;
            c += dshade;
          } while (--step > 0);
        }
      }
    }
  }

  /**
   * Fills columns xLeft up to, but not including, xRight with one color under the depth test.
   * zLeft is the depth plane at column 0. An alpha of 0 writes, 254 keeps the pixels, and any
   * other value blends.
   */
  final void drawSolidSpan(
      int[] pixels, int pixelRow, int color, int ignore1, int xLeft, int xRight,
      float zLeft, float dz) {
    if (super.viewport.clipEnabled) {
      if (xRight > super.viewport.clipRight) {
        xRight = super.viewport.clipRight;
      }
      if (xLeft < 0) {
        xLeft = 0;
      }
    }
    if (xLeft < xRight) {
      int pixelIndex = pixelRow + xLeft;
      // Four pixels per loop pass, with the remaining (xRight - xLeft) & 3 handled afterwards.
      int step = (xRight - xLeft) >> 2;
      // Depth at the first column, from the column-0 plane value zLeft.
      float z = zLeft + dz * xLeft;
      if (super.viewport.alpha != 0) {
        // An alpha of exactly 254 does not blend. The loops below leave each pixel as it is and
        // then return without touching the depth buffer.
        if (super.viewport.alpha == 254) {
          while (--step >= 0) {
            // Both sides take the index before the increment, so each pixel keeps its own value.
            // This path ignores color and neither tests nor writes depth.
            pixels[pixelIndex] = pixels[pixelIndex++];
            pixels[pixelIndex] = pixels[pixelIndex++];
            pixels[pixelIndex] = pixels[pixelIndex++];
            pixels[pixelIndex] = pixels[pixelIndex++];
          }
          int rest = (xRight - xLeft) & 3;
          while (--rest >= 0) {
            pixels[pixelIndex] = pixels[pixelIndex++];
          }
          return;
        }
        // Weights as in drawSpan: srcA for the old pixel, dstA for the new color.
        int srcA = super.viewport.alpha;
        int dstA = 256 - super.viewport.alpha;
        // The color is scaled by dstA once for the whole span, so each blendWithDepth call only
        // scales the pixel already there. With alpha 64, dstA = 192 and a channel of 0x80 becomes
        // 0x60.
        int blended = ((color & 0xff00ff) * dstA >> 8 & 0xff00ff) + (dstA * (color & 0xff00) >> 8 & 0xff00);
        while (--step >= 0) {
          blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, blended, srcA, z); pixelIndex++; z += dz;
          blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, blended, srcA, z); pixelIndex++; z += dz;
          blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, blended, srcA, z); pixelIndex++; z += dz;
          blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, blended, srcA, z); pixelIndex++; z += dz;
        }
        int rest = (xRight - xLeft) & 3;
        while (--rest >= 0) {
          blendWithDepth(pixels, PixelBuffer.depth, pixelIndex, blended, srcA, z);
          pixelIndex++;
          z += dz;
        }
        return;
      }
      // Alpha 0: plain depth-tested writes that also store depth.
      while (--step >= 0) {
        writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, z); z += dz; pixelIndex++;
        writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, z); z += dz; pixelIndex++;
        writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, z); z += dz; pixelIndex++;
        writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, z); z += dz; pixelIndex++;
      }
      int rest = (xRight - xLeft) & 3;
      while (--rest >= 0) {
        writeWithDepth(pixels, PixelBuffer.depth, pixelIndex, color, z);
        z += dz;
        pixelIndex++;
      }
    }
  }

  /**
   * Draws one textured row from xLeft up to, but not including, xRight. u, v and w are the row's
   * accumulators at column viewport.originX, and du, dv, dw are their change over eight columns. u
   * and v are divided by a shifted w only at every eighth column, with linear steps in between.
   * perspective selects a 64-texel-wide layout with 6 fractional bits or a 128-wide one with 7,
   * and opaque decides whether texels equal to 0 are drawn.
   */
  final void drawMappedSpan(
      int[] pixels,
      int[] texels,
      int ignore0,
      int ignore1,
      int pixelRow,
      int xLeft,
      int xRight,
      int shade,
      int dshade,
      float z,
      float dz,
      int u,
      int v,
      int w,
      int du,
      int dv,
      int dw) {
    // Same column clip as drawSpan.
    if (super.viewport.clipEnabled) {
      if (xRight > super.viewport.clipRight) {
        xRight = super.viewport.clipRight;
      }
      if (xLeft < 0) {
        xLeft = 0;
      }
    }
    if (xLeft < xRight) {
      // Shade and depth at xLeft, derived from their column-0 values.
      int pixelIndex = pixelRow + xLeft;
      int lightAcc = shade + dshade * xLeft;
      float zAcc = z + dz * xLeft;
      // len is at least 1 inside this block.
      int len = xRight - xLeft;
      // texture coordinates are divided out once per block of eight pixels
      if (super.perspective) {
        int dx = xLeft - super.viewport.originX;
        // du, dv and dw arrive as steps over eight pixels, so >> 3 gives the single-pixel step
        // used to reach xLeft. drawTexturedTriangle builds its X terms with an extra << 3 to match.
        // dx is measured from viewport.originX, just as the row terms are measured from originY.
        int uStart = u + (du >> 3) * dx;
        int vStart = v + dx * (dv >> 3);
        int wStart = w + dx * (dw >> 3);
        // u and w carry the same 2^14 factor, so dividing by w >> 12 makes texU equal u/w times
        // 4096. Clamping texU to 0..4032 keeps the column texU >> 6 within 0..63. A zero divisor
        // yields coordinate 0 instead of a division by zero.
        int divisor = wStart >> 12;
        int texU;
        int texV;
        // Only U is clamped; the row comes from masked bits of V in the plot.
        if (divisor != 0) {
          texU = uStart / divisor;
          texV = vStart / divisor;
          if (texU < 0) {
            texU = 0;
          } else if (texU > 4032) {
            texU = 4032;
          }
        } else {
          texU = 0;
          texV = 0;
        }
        // The accumulators move to the end of the first eight-column block, where the next
        // division happens.
        int uAcc = uStart + du;
        int vAcc = vStart + dv;
        int wAcc = wStart + dw;
        // Second divide point, eight columns right of xLeft, using the same scaling and clamp.
        int nextDivisor = wAcc >> 12;
        int nextU;
        int nextV;
        if (nextDivisor != 0) {
          nextU = uAcc / nextDivisor;
          nextV = vAcc / nextDivisor;
          if (nextU < 0) {
            nextU = 0;
          } else if (nextU > 4032) {
            nextU = 4032;
          }
        } else {
          nextU = 0;
          nextV = 0;
        }
        // U goes in the high bits (shifted by 20) and V in the low bits, so one add per pixel
        // steps both. The plot takes the column from the top six bits and the row from bits 6 to
        // 11.
        int texCoord = (texU << 20) + texV;
        // The per-pixel step is one eighth of the change to the next divide point, in each half.
        // From texU = 0 to nextU = 512, the U half gains 64 per pixel, which is one texel column.
        int texStep = ((nextV - texV) >> 3) + (((nextU - texU) >> 3) << 20);
        // blocks counts whole groups of eight pixels. Shade steps once per group, by eight columns
        // of dshade.
        int blocks = len >> 3;
        int shadeStep = dshade << 3;
        // lightAcc holds the shade with 8 fractional bits below what the texel plot uses. From
        // drawTexturedTriangle, s = 100 enters as 100 << 9 = 51200, so light = 200, and a texel
        // channel of 0x80 becomes 0x80 * 200 >> 8 = 0x64. Light stays fixed for each block of
        // eight pixels.
        int light = lightAcc >> 8;
        // With opaque every texel is drawn, including 0. Otherwise texels equal to 0 leave
        // both pixel and depth unchanged.
        if (super.opaque) {
          if (blocks > 0) {
            do {
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              // The eighth pixel adds no texStep, because texCoord is rebuilt below from the
              // divided values at the block boundary. Rounding in the per-pixel step therefore
              // does not build up across blocks.
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; zAcc += dz;
              // The end point of this block becomes the start of the next, and the accumulators
              // move eight more columns to find the new end.
              int prevU = nextU;
              int prevV = nextV;
              uAcc += du;
              vAcc += dv;
              wAcc += dw;
              nextDivisor = wAcc >> 12;
              if (nextDivisor != 0) {
                nextU = uAcc / nextDivisor;
                nextV = vAcc / nextDivisor;
                if (nextU < 0) {
                  nextU = 0;
                } else if (nextU > 4032) {
                  nextU = 4032;
                }
              } else {
                nextU = 0;
                nextV = 0;
              }
              // Restart the packed coordinate exactly at the block boundary.
              texCoord = (prevU << 20) + prevV;
              texStep = ((nextV - prevV) >> 3) + (((nextU - prevU) >> 3) << 20);
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          // The last len & 7 pixels keep the final texStep and light, stepping toward a divide
          // point that lies past xRight.
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        } else {
          // Not opaque: plotTexel reads each texel before its depth test.
          if (blocks > 0) {
            do {
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; zAcc += dz;
              int prevU = nextU;
              int prevV = nextV;
              uAcc += du;
              vAcc += dv;
              wAcc += dw;
              nextDivisor = wAcc >> 12;
              if (nextDivisor != 0) {
                nextU = uAcc / nextDivisor;
                nextV = vAcc / nextDivisor;
                if (nextU < 0) {
                  nextU = 0;
                } else if (nextU > 4032) {
                  nextU = 4032;
                }
              } else {
                nextU = 0;
                nextV = 0;
              }
              texCoord = (prevU << 20) + prevV;
              texStep = ((nextV - prevV) >> 3) + (((nextU - prevU) >> 3) << 20);
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        }
      } else {
        // 128-wide layout: the same scheme, but dividing by w >> 14 makes texU equal u/w times
        // 16384.
        int dx = xLeft - super.viewport.originX;
        int uStart = u + (du >> 3) * dx;
        int vStart = v + dx * (dv >> 3);
        int wStart = w + dx * (dw >> 3);
        // The clamp to 0..16256 keeps the column texU >> 7 within 0..127, and a zero divisor again
        // gives 0.
        int divisor = wStart >> 14;
        int texU;
        int texV;
        if (divisor != 0) {
          texU = uStart / divisor;
          texV = vStart / divisor;
          if (texU < 0) {
            texU = 0;
          } else if (texU > 16256) {
            texU = 16256;
          }
        } else {
          texU = 0;
          texV = 0;
        }
        int uAcc = uStart + du;
        int vAcc = vStart + dv;
        int wAcc = wStart + dw;
        int nextDivisor = wAcc >> 14;
        int nextU;
        int nextV;
        if (nextDivisor != 0) {
          nextU = uAcc / nextDivisor;
          nextV = vAcc / nextDivisor;
          if (nextU < 0) {
            nextU = 0;
          } else if (nextU > 16256) {
            nextU = 16256;
          }
        } else {
          nextU = 0;
          nextV = 0;
        }
        // U is packed at bit 18. The plot reads the column from the top seven bits (>>> 25) and
        // the row from bits 7 to 13.
        int texCoord = (texU << 18) + texV;
        // One eighth of the change to the next divide point, as in the 64-wide path.
        int texStep = ((nextV - texV) >> 3) + (((nextU - texU) >> 3) << 18);
        int blocks = len >> 3;
        int shadeStep = dshade << 3;
        int light = lightAcc >> 8;
        // opaque uses plotTexelLit, which draws every texel; otherwise plotTexelLitFast checks the
        // texel first.
        if (super.opaque) {
          if (blocks > 0) {
            do {
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; zAcc += dz;
              int prevU = nextU;
              int prevV = nextV;
              uAcc += du;
              vAcc += dv;
              wAcc += dw;
              nextDivisor = wAcc >> 14;
              if (nextDivisor != 0) {
                nextU = uAcc / nextDivisor;
                nextV = vAcc / nextDivisor;
                if (nextU < 0) {
                  nextU = 0;
                } else if (nextU > 16256) {
                  nextU = 16256;
                }
              } else {
                nextU = 0;
                nextV = 0;
              }
              texCoord = (prevU << 18) + prevV;
              texStep = ((nextV - prevV) >> 3) + (((nextU - prevU) >> 3) << 18);
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        } else {
          if (blocks > 0) {
            do {
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; zAcc += dz;
              int prevU = nextU;
              int prevV = nextV;
              uAcc += du;
              vAcc += dv;
              wAcc += dw;
              nextDivisor = wAcc >> 14;
              if (nextDivisor != 0) {
                nextU = uAcc / nextDivisor;
                nextV = vAcc / nextDivisor;
                if (nextU < 0) {
                  nextU = 0;
                } else if (nextU > 16256) {
                  nextU = 16256;
                }
              } else {
                nextU = 0;
                nextV = 0;
              }
              texCoord = (prevU << 18) + prevV;
              texStep = ((nextV - prevV) >> 3) + (((nextU - prevU) >> 3) << 18);
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        }
      }
    }
  }

  /**
   * Works like drawMappedSpan, but divides only at the span's two ends and interpolates texture
   * coordinates linearly in between. du, dv and dw are therefore one-column steps. Shade still
   * updates once per eight pixels, and perspective and opaque choose the layout and plot method as
   * before.
   */
  final void drawMappedSpanSmooth(
      int[] pixels,
      int[] texels,
      int ignore0,
      int ignore1,
      int pixelRow,
      int xLeft,
      int xRight,
      int shade,
      int dshade,
      float z,
      float dz,
      int u,
      int v,
      int w,
      int du,
      int dv,
      int dw) {
    if (super.viewport.clipEnabled) {
      if (xRight > super.viewport.clipRight) {
        xRight = super.viewport.clipRight;
      }
      if (xLeft < 0) {
        xLeft = 0;
      }
    }
    if (xLeft < xRight) {
      // Shade and depth at xLeft, from their column-0 values.
      int pixelIndex = pixelRow + xLeft;
      int lightAcc = shade + dshade * xLeft;
      float zAcc = z + dz * xLeft;
      int len = xRight - xLeft;
      // texture coordinates are divided out only at both span ends and interpolated linearly
      if (super.perspective) {
        int dx = xLeft - super.viewport.originX;
        // Accumulators at xLeft, using the one-column steps directly.
        int uAcc = u + dx * du;
        int vAcc = v + dx * dv;
        int wAcc = w + dw * dx;
        // Same scaling as drawMappedSpan: texU is u/w times 4096 for the 64-wide layout, and a
        // zero divisor gives 0.
        int divisor = wAcc >> 12;
        int texU;
        int texV;
        if (divisor != 0) {
          texU = uAcc / divisor;
          texV = vAcc / divisor;
        } else {
          texU = 0;
          texV = 0;
        }
        // The end values are taken at column xRight, one past the last drawn pixel.
        int uEnd = uAcc + len * du;
        int vEnd = vAcc + len * dv;
        int endDivisor = (wAcc + dw * len) >> 12;
        int texUEnd;
        int texVEnd;
        if (endDivisor != 0) {
          texUEnd = uEnd / endDivisor;
          texVEnd = vEnd / endDivisor;
        } else {
          texUEnd = 0;
          texVEnd = 0;
        }
        int texCoord = (texU << 20) + texV;
        // Linear step per pixel, integer-divided by len in each half. For len = 32 with texU going
        // from 0 to 2048, the U half steps by 64, one texel per pixel; len is at least 1 because
        // xLeft < xRight.
        int texStep = (texVEnd - texV) / len + ((texUEnd - texU) / len << 20);
        // Eight-pixel groups only pace the shade update here.
        int blocks = len >> 3;
        int shadeStep = dshade << 3;
        int light = lightAcc >> 8;
        if (super.opaque) {
          if (blocks > 0) {
            do {
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              // Unlike drawMappedSpan, texCoord is never rebuilt, so every pixel follows the
              // single linear step.
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelWithDepth(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        } else {
          if (blocks > 0) {
            do {
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexel(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        }
      } else {
        int dx = xLeft - super.viewport.originX;
        int uAcc = u + dx * du;
        int vAcc = v + dx * dv;
        int wAcc = w + dw * dx;
        // 128-wide layout: w >> 14, and U packed at bit 18 as in drawMappedSpan.
        int divisor = wAcc >> 14;
        int texU;
        int texV;
        if (divisor != 0) {
          texU = uAcc / divisor;
          texV = vAcc / divisor;
        } else {
          texU = 0;
          texV = 0;
        }
        int uEnd = uAcc + len * du;
        int vEnd = vAcc + len * dv;
        int endDivisor = (wAcc + dw * len) >> 14;
        int texUEnd;
        int texVEnd;
        if (endDivisor != 0) {
          texUEnd = uEnd / endDivisor;
          texVEnd = vEnd / endDivisor;
        } else {
          texUEnd = 0;
          texVEnd = 0;
        }
        int texCoord = (texU << 18) + texV;
        // Same per-pixel linear step, with U in the 18-bit position.
        int texStep = (texVEnd - texV) / len + ((texUEnd - texU) / len << 18);
        int blocks = len >> 3;
        int shadeStep = dshade << 3;
        int light = lightAcc >> 8;
        // opaque draws every texel through plotTexelLit; otherwise plotTexelLitFast is used.
        if (super.opaque) {
          if (blocks > 0) {
            do {
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelLit(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        } else {
          if (blocks > 0) {
            do {
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc); pixelIndex++; texCoord += texStep; zAcc += dz;
              lightAcc += shadeStep;
              light = lightAcc >> 8;
            } while (--blocks > 0);
          }
          int rest = len & 7;
          if (rest > 0) {
            do {
              plotTexelLitFast(pixels, PixelBuffer.depth, texels, pixelIndex, light, texCoord, zAcc);
              pixelIndex++;
              texCoord += texStep;
              zAcc += dz;
            } while (--rest > 0);
          }
        }
      }
    }
  }

  /**
   * A fragment passes only when its depth is strictly greater than the stored one; equal depths
   * keep the earlier pixel.
   */
  static final boolean depthTest(float existingDepth, float newDepth) {
    return newDepth > existingDepth;
  }

  /**
   * Depth-tested plot of one texel from the 64-wide layout, drawn even when the texel is 0. The
   * result goes to drawSolidPixel with 255 as the last argument, and the new depth is stored.
   */
  static final void plotTexelWithDepth(
      int[] pixels, float[] depths, int[] texels, int pixelIndex, int shade, int u, float w) {
    if (depthTest(depths[pixelIndex], w)) {
      // u is the packed coordinate: u >>> 26 is the column and u & 0xfc0 is the row times 64.
      int texColor = texels[(u & 0xfc0) + (u >>> 26)];
      // shade scales green with one multiply and red plus blue with another. For texColor 0x804020
      // and shade 128, green gives 0x200000, red and blue give 0x40001000, and after >> 8 the
      // result is 0x402010.
      int scaled = ((shade * (texColor & 0xff00) & 0xff0000) + ((texColor & 0xff00ff) * shade & 0xff00ff00)) >> 8;
      drawSolidPixel(pixels, pixelIndex, scaled, 255);
      depths[pixelIndex] = w;
    }
  }

  /**
   * Same as plotTexelWithDepth, except that the texel is read before the depth test and a texel of
   * 0 ends the call there.
   */
  static final void plotTexel(
      int[] pixels, float[] depths, int[] texels, int pixelIndex, int shade, int u, float w) {
    // Same 64-wide indexing as plotTexelWithDepth.
    int texColor = texels[(u & 0xfc0) + (u >>> 26)];
    if (texColor != 0 && depthTest(depths[pixelIndex], w)) {
      int scaled = ((shade * (texColor & 0xff00) & 0xff0000) + ((texColor & 0xff00ff) * shade & 0xff00ff00)) >> 8;
      drawSolidPixel(pixels, pixelIndex, scaled, 255);
      depths[pixelIndex] = w;
    }
  }

  /**
   * 128-wide layout; every texel is drawn when the depth test passes.
   */
  static final void plotTexelLit(
      int[] pixels, float[] depths, int[] texels, int pixelIndex, int shade, int u, float w) {
    if (depthTest(depths[pixelIndex], w)) {
      // u >>> 25 is the column and u & 0x3f80 is the row times 128.
      int texColor = texels[(u >>> 25) + (u & 0x3f80)];
      int scaled = ((shade * (texColor & 0xff00) & 0xff0000) + ((texColor & 0xff00ff) * shade & 0xff00ff00)) >> 8;
      drawSolidPixel(pixels, pixelIndex, scaled, 255);
      depths[pixelIndex] = w;
    }
  }

  /**
   * 128-wide layout with the texel read first; a texel of 0 ends the call before any depth read.
   */
  static final void plotTexelLitFast(
      int[] pixels, float[] depths, int[] texels, int pixelIndex, int shade, int u, float w) {
    // Same 128-wide indexing as plotTexelLit.
    int texColor = texels[(u >>> 25) + (u & 0x3f80)];
    if (texColor != 0 && depthTest(depths[pixelIndex], w)) {
      int scaled = ((shade * (texColor & 0xff00) & 0xff0000) + ((texColor & 0xff00ff) * shade & 0xff00ff00)) >> 8;
      drawSolidPixel(pixels, pixelIndex, scaled, 255);
      depths[pixelIndex] = w;
    }
  }
}
