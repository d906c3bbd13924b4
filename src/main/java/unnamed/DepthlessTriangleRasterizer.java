/*
 * Draws triangles into PixelBuffer.pixels; none of the z arguments of the triangle methods is ever
 * read. drawFlatTriangle fills with one packed colour through drawSolidScanline.
 * drawShadedTriangle interpolates a shadeTable index and passes each row to drawTexturedScanline.
 * drawTexturedTriangle and drawTexturedTriangleHq interpolate a shade and three texture planes and
 * pass rows to drawPerspectiveSpan or drawAffineSpan; when the texture has no texel array they
 * call drawShadedTriangle instead. The triangle methods handle the vertical work and the span
 * methods handle horizontal clipping, blending and texel lookup. The span methods read the
 * perspective and opaque fields, which the textured triangle methods set beforehand.
 */
package unnamed;

/**
 * Scanline triangle rasterizer that writes into PixelBuffer.pixels. Every triangle method follows
 * the same steps. It picks the topmost vertex, clamps the lower vertices to clipMaxY, advances the
 * edges past rows above 0, and walks an upper and a lower part split at the middle vertex. Rows
 * and spans are half-open: the bottom vertex row and the endX column are never written.
 */
public class DepthlessTriangleRasterizer extends BaseRasterizer {
    /**
     * Passes the viewport to BaseRasterizer. Every method below reads super.viewport at call time:
     * row offsets, clip bottom, clip flags, alpha, origin and texture source. A change to the
     * viewport therefore applies to the next triangle drawn, with nothing cached here.
     */
    public DepthlessTriangleRasterizer(Viewport viewport) {
        super(viewport);
    }

    // Edge positions are 18.14 fixed point; the colour index is interpolated in 24.8 fixed point.
    @Override
    public void drawShadedTriangle(int yA, int yB, int yC, int xA, int xB, int xC, float zA, float zB, float zC,
            int colorA, int colorB, int colorC) {
        // The vertex colours are indexes that drawTexturedScanline looks up in super.shadeTable, not
        // packed RGB values. They are interpolated as a plane over the triangle in 24.8 fixed
        // point.
        int dxAB = xB - xA;
        // Edge deltas measured from A. They feed both the signed area and the two colour
        // gradients, so all three come from the same vertex order.
        int dyAB = yB - yA;
        int dxAC = xC - xA;
        int dyAC = yC - yA;
        // Colour-index differences along AB and AC. Together with the edge deltas they fix the
        // colour plane.
        int dColorAB = colorB - colorA;
        int dColorAC = colorC - colorA;
        // Each slope is an edge's x change per row in 18.14. A horizontal edge gets 0 rather than
        // dividing by zero. Such an edge spans no rows, so its slope is never applied.
        int slopeBC;
        // Example: xB=0, xC=10, yB=0, yC=5 gives (10 << 14) / 5 = 32768, which is two pixels per
        // row. Integer division truncates toward zero, so each row can drift by under one 1/16384
        // pixel.
        if (yC != yB) {
            slopeBC = (xC - xB << 14) / (yC - yB);
        } else {
            slopeBC = 0;
        }
        int slopeAB;
        // The same slope results whichever end of AB a walk starts from, because the ratio of x
        // change to y change does not depend on the starting vertex.
        if (yB != yA) {
            slopeAB = (dxAB << 14) / dyAB;
        } else {
            slopeAB = 0;
        }
        int slopeAC;
        if (yC != yA) {
            slopeAC = (dxAC << 14) / dyAC;
        } else {
            slopeAC = 0;
        }
        // area is the cross product of AB and AC, twice the signed triangle area. Its sign depends
        // on the winding, and both windings are drawn. The side test below uses slopes, not this
        // sign.
        int area = dxAB * dyAC - dxAC * dyAB;
        // A zero area means the three vertices are collinear. The whole method then does nothing,
        // which also keeps the gradient divisions from dividing by zero.
        if (area != 0) {
            // Solves the colour plane through the three vertices. colorStepX is the change per
            // column and colorStepY the change per row, both in 24.8. Example: A=(0,0) colour 0,
            // B=(10,0) colour 10, C=(0,10) colour 0 gives area 100, colorStepX=(10*10 <<
            // 8)/100=256, one index per column. The numerator is shifted in int, so before the
            // shift it must stay below 2^23 in size.
            int colorStepX = (dColorAB * dyAC - dColorAC * dyAB << 8) / area;
            // For the example above, colorStepY=(0*10 - 10*0 << 8)/100=0, because the colour does
            // not change down the AC edge.
            int colorStepY = (dColorAC * dxAB - dColorAB * dxAC << 8) / area;
            // Only the first row of each part is looked up in rowStart. Later rows add
            // PixelBuffer.stride, so the table must use that same stride.
            int[] rowStart = super.viewport.rowOffsets;
            // Example: clipMaxY=240 and yC=300 make yC 240, so the last row drawn is 239.
            int clipMaxY = super.viewport.clipBottom;
            // Tests for the top vertex in the order A, then B, then C. Ties go to the earlier
            // vertex, so exactly one of the three cases runs.
            if (yA <= yB && yA <= yC) {
                // A top row at or below clipMaxY leaves an empty row range, so nothing is drawn.
                if (yA < clipMaxY) {
                    // Only the two lower vertices are clamped. A keeps its y, and its x and slopes
                    // are not changed by this clamp, so the edges still point at the true
                    // vertices.
                    if (yB > clipMaxY) {
                        yB = clipMaxY;
                    }
                    if (yC > clipMaxY) {
                        yC = clipMaxY;
                    }
                    // Extrapolates the colour plane to column 0 of the top row, then adds one more
                    // colorStepX. drawTexturedScanline adds startX * colorStep, so column x gets
                    // (colorA << 8) + (x - xA + 1) * colorStepX. Example: colorA=5, xA=10, step
                    // 256 gives color=-1024; at x=10 that is 1536, index 6.
                    int color = colorStepX + ((colorA << 8) - colorStepX * xA);
                    // B is the middle vertex when yB < yC after clamping. If both were clamped to
                    // clipMaxY they are equal, and the C-middle path below runs with an empty
                    // lower part.
                    if (yB < yC) {
                        int edgeX2;
                        // edgeX1 follows the long edge A→C for the full height and edgeX2 follows
                        // the short edge A→B above B. edgeX3, set next, follows B→C below B.
                        int edgeX1 = edgeX2 = xA << 14;
                        // Rows above 0 are skipped by moving each edge -yA rows along its slope.
                        // Example: yA=-3 and slopeAC=32768 (two pixels per row) add 98304 to
                        // edgeX1, which is six pixels.
                        if (yA < 0) {
                            edgeX1 -= slopeAC * yA;
                            edgeX2 -= slopeAB * yA;
                            // Moves the colour down the same skipped rows, so the first drawn row
                            // samples the plane at its true y.
                            color -= colorStepY * yA;
                            yA = 0;
                        }
                        // edgeX3 starts at B's column, before the side test, because both drawing
                        // paths use it for the lower part.
                        int edgeX3 = xB << 14;
                        // If B is also above row 0, BC is advanced from yB rather than yA, because
                        // that edge begins at B. upperRows then becomes 0 and only the lower part
                        // is drawn.
                        if (yB < 0) {
                            edgeX3 -= slopeBC * yB;
                            yB = 0;
                        }
                        // Decides which edge is on the left. With an upper part, slopeAC < slopeAB
                        // puts AC left of AB. With a flat top (yB == yA) AB has no rows, and A is
                        // left when AC leans further right than BC. Example: A=(0,0), B=(10,0),
                        // C=(5,10) give slopeAC=8192 > slopeBC=-8192.
                        if (yB != yA && slopeAC < slopeAB || yB == yA && slopeAC > slopeBC) {
                            // Each count excludes its end row. Example: yA=0, yB=4, yC=10 draws
                            // upper rows 0..3 and lower rows 4..9.
                            int lowerRows = yC - yB;
                            int upperRows = yB - yA;
                            // yA is at least 0 here, after the top clip, so rowStart is read at
                            // the first row actually drawn.
                            int rowOffset = rowStart[yA];
                            while (true) {
                                // The pre-decrement runs the upper part exactly upperRows times.
                                // When it goes negative the inner loop draws lowerRows more rows
                                // and the method returns, so nothing after this loop runs for this
                                // case.
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        // Lower part: AC stays the left edge and BC replaces AB on
                                        // the right.
                                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14,
                                                edgeX3 >> 14, color, colorStepX);
                                        // edgeX1 keeps its AC slope across the change of part, so
                                        // the long edge needs no restart at B.
                                        edgeX1 += slopeAC;
                                        edgeX3 += slopeBC;
                                        color += colorStepY;
                                        rowOffset += PixelBuffer.stride;
                                    }
                                    // Returning here ends the method; the code after this loop in
                                    // the same case is only reached when the side test fails.
                                    return;
                                }
                                // The 18.14 edges are shifted to whole pixels only for the call.
                                // Their fractions keep accumulating, so rounding never builds up
                                // from row to row.
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14,
                                        color, colorStepX);
                                // Every accumulator steps one row per span, in the same order in
                                // both parts.
                                edgeX1 += slopeAC;
                                edgeX2 += slopeAB;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                        }
                        // Mirror of the loop above for a long edge on the right. The arguments are
                        // swapped so startX is the left edge; otherwise every span would fail the
                        // startX < endX test.
                        int lowerRows = yC - yB;
                        int upperRows = yB - yA;
                        int rowOffset = rowStart[yA];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Here BC (edgeX3) is the left edge and the long edge AC
                                    // (edgeX1) the right.
                                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14,
                                            edgeX1 >> 14, color, colorStepX);
                                    edgeX1 += slopeAC;
                                    edgeX3 += slopeBC;
                                    color += colorStepY;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper part with AB on the left and AC on the right.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14,
                                    color, colorStepX);
                            edgeX1 += slopeAC;
                            edgeX2 += slopeAB;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // C is the middle vertex (yC <= yB). edgeX1 still walks A→C, but it is now the
                    // short upper edge. edgeX2 walks the long edge A→B, and edgeX3 will walk C→B.
                    int edgeX2;
                    int edgeX1 = edgeX2 = xA << 14;
                    // Same top clip as the B-middle path. It is repeated because that path
                    // returned before reaching this point.
                    if (yA < 0) {
                        edgeX1 -= slopeAC * yA;
                        edgeX2 -= slopeAB * yA;
                        color -= colorStepY * yA;
                        yA = 0;
                    }
                    // edgeX3 starts at C because below C the short edge runs from C to B.
                    int edgeX3 = xC << 14;
                    // C above row 0 is advanced from yC along slopeBC, the same slope for B→C and
                    // C→B. upperRows then becomes 0.
                    if (yC < 0) {
                        edgeX3 -= yC * slopeBC;
                        yC = 0;
                    }
                    // With an upper part, slopeAC < slopeAB puts AC left. With a flat top (yC ==
                    // yA), C is left of A when slopeBC > slopeAB. Example: A=(0,0), C=(10,0),
                    // B=(5,10) give slopeBC=-8192 < slopeAB=8192, so the other path draws from
                    // edgeX2 (A) to edgeX3 (C).
                    if (yC != yA && slopeAC < slopeAB || yC == yA && slopeBC > slopeAB) {
                        // Example: yA=2, yC=5, yB=9 give upper rows 2..4 and lower rows 5..8.
                        int lowerRows = yB - yC;
                        int upperRows = yC - yA;
                        // The first row read from rowStart is again the clipped yA; later rows
                        // only add the stride.
                        int rowOffset = rowStart[yA];
                        while (true) {
                            if (--upperRows < 0) {
                                // Lower part: CB (edgeX3) takes over on the left and the long edge
                                // AB stays on the right.
                                while (--lowerRows >= 0) {
                                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14,
                                            edgeX2 >> 14, color, colorStepX);
                                    // edgeX1 is no longer read once C is passed, so only edgeX3,
                                    // edgeX2, the colour and the row advance.
                                    edgeX3 += slopeBC;
                                    edgeX2 += slopeAB;
                                    color += colorStepY;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper part with AC on the left of AB.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14,
                                    color, colorStepX);
                            edgeX1 += slopeAC;
                            edgeX2 += slopeAB;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // Long edge AB on the left: upper spans run from edgeX2 to edgeX1, and lower
                    // spans from edgeX2 to edgeX3.
                    int lowerRows = yB - yC;
                    int upperRows = yC - yA;
                    int rowOffset = rowStart[yA];
                    while (true) {
                        if (--upperRows < 0) {
                            // The lower part draws from the long edge AB to CB until the clamped
                            // yB.
                            while (--lowerRows >= 0) {
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX3 >> 14,
                                        color, colorStepX);
                                edgeX3 += slopeBC;
                                edgeX2 += slopeAB;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        // Upper part with AB on the left and AC on the right.
                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14, color,
                                colorStepX);
                        edgeX1 += slopeAC;
                        edgeX2 += slopeAB;
                        color += colorStepY;
                        rowOffset += PixelBuffer.stride;
                    }
                }
            } else if (yB <= yC) {
                // B is topmost here. A lies strictly below B, since otherwise the first case would
                // have been taken, and yB <= yC. The same steps run with the vertices rotated: B
                // takes A's role.
                if (yB < clipMaxY) {
                    // Clamps C and A, the two vertices that can lie below B.
                    if (yC > clipMaxY) {
                        yC = clipMaxY;
                    }
                    if (yA > clipMaxY) {
                        yA = clipMaxY;
                    }
                    // Same column-0 extrapolation as the A case, based on colorB. Example:
                    // colorB=3, xB=0, colorStepX=128 gives 768 + 128 = 896, which reads index 3 at
                    // column 0.
                    int color = (colorB << 8) - xB * colorStepX + colorStepX;
                    // C is the middle vertex when yC < yA. A tie, including both clamped to
                    // clipMaxY, takes the A-middle path with an empty lower part.
                    if (yC < yA) {
                        int edgeX2;
                        // Rotated roles: edgeX1 walks the long edge B→A, edgeX2 walks B→C above C,
                        // and edgeX3 walks C→A below C.
                        int edgeX1 = edgeX2 = xB << 14;
                        // Skips rows above 0 for both edges leaving B and for the colour, as in
                        // the A case.
                        if (yB < 0) {
                            edgeX1 -= slopeAB * yB;
                            edgeX2 -= slopeBC * yB;
                            color -= colorStepY * yB;
                            yB = 0;
                        }
                        // edgeX3 starts at C, where the lower part begins.
                        int edgeX3 = xC << 14;
                        // C above row 0 is advanced from yC along slopeAC. That is the slope of
                        // C→A, and for this colour path it is computed from A to C, which gives
                        // the same value.
                        if (yC < 0) {
                            edgeX3 -= yC * slopeAC;
                            yC = 0;
                        }
                        // Flat top yC == yB: B is left when slopeAB > slopeAC. Example: B=(0,0),
                        // C=(8,0), A=(4,8) give slopeAB=8192 and slopeAC=-8192, so spans run from
                        // edgeX1 (B) to edgeX3 (C).
                        if (yC != yB && slopeAB < slopeBC || yC == yB && slopeAB > slopeAC) {
                            // Upper rows run from B to C and lower rows from C to A.
                            int lowerRows = yA - yC;
                            int upperRows = yC - yB;
                            // The row table is read at yB, this case's top row after the clip.
                            int rowOffset = rowStart[yB];
                            while (true) {
                                if (--upperRows < 0) {
                                    // Lower part: BA stays on the left and CA replaces BC on the
                                    // right.
                                    while (--lowerRows >= 0) {
                                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14,
                                                edgeX3 >> 14, color, colorStepX);
                                        edgeX1 += slopeAB;
                                        edgeX3 += slopeAC;
                                        color += colorStepY;
                                        rowOffset += PixelBuffer.stride;
                                    }
                                    return;
                                }
                                // Upper part with BA on the left of BC.
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14,
                                        color, colorStepX);
                                edgeX1 += slopeAB;
                                edgeX2 += slopeBC;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                        }
                        // Mirror: BC on the left, so arguments are passed as edgeX2 then edgeX1 in
                        // the upper part.
                        int lowerRows = yA - yC;
                        int upperRows = yC - yB;
                        int rowOffset = rowStart[yB];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Lower part with CA (edgeX3) on the left of the long edge BA.
                                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14,
                                            edgeX1 >> 14, color, colorStepX);
                                    edgeX1 += slopeAB;
                                    edgeX3 += slopeAC;
                                    color += colorStepY;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper part with BC on the left.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14,
                                    color, colorStepX);
                            edgeX1 += slopeAB;
                            edgeX2 += slopeBC;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // A is the middle vertex (yA <= yC). edgeX1 walks B→A, edgeX2 walks the long
                    // edge B→C, and edgeX3 walks A→C below A.
                    int edgeX2;
                    int edgeX1 = edgeX2 = xB << 14;
                    // The top clip is repeated for this path, because the C-middle path returned
                    // before reaching it.
                    if (yB < 0) {
                        edgeX1 -= slopeAB * yB;
                        edgeX2 -= slopeBC * yB;
                        color -= colorStepY * yB;
                        yB = 0;
                    }
                    // edgeX3 starts at A, the start of the lower part.
                    int edgeX3 = xA << 14;
                    // If A is above row 0, AC is advanced from yA; B was above it and has already
                    // been moved to row 0, so upperRows becomes 0.
                    if (yA < 0) {
                        edgeX3 -= slopeAC * yA;
                        yA = 0;
                    }
                    // No flat-top test is needed. AB and BC both leave B, so slopeAB < slopeBC
                    // alone shows AB on the left, even when clipping has put both at row 0.
                    if (slopeAB < slopeBC) {
                        // Example: yB=1, yA=5, yC=12 give upper rows 1..4 and lower rows 5..11.
                        int lowerRows = yC - yA;
                        int upperRows = yA - yB;
                        int rowOffset = rowStart[yB];
                        while (true) {
                            if (--upperRows < 0) {
                                // Lower part: AC (edgeX3) on the left of the long edge BC.
                                while (--lowerRows >= 0) {
                                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14,
                                            edgeX2 >> 14, color, colorStepX);
                                    edgeX3 += slopeAC;
                                    edgeX2 += slopeBC;
                                    color += colorStepY;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper part with BA on the left.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14,
                                    color, colorStepX);
                            edgeX1 += slopeAB;
                            edgeX2 += slopeBC;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // Mirror: BC on the left for both parts.
                    int lowerRows = yC - yA;
                    int upperRows = yA - yB;
                    int rowOffset = rowStart[yB];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower part from the long edge BC to AC.
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX3 >> 14,
                                        color, colorStepX);
                                edgeX3 += slopeAC;
                                edgeX2 += slopeBC;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        // Upper part with BC on the left of BA.
                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14, color,
                                colorStepX);
                        edgeX1 += slopeAB;
                        edgeX2 += slopeBC;
                        color += colorStepY;
                        rowOffset += PixelBuffer.stride;
                    }
                }
            } else if (yC < clipMaxY) {
                // Reached when neither earlier case holds, so C lies strictly above both A and B.
                // It also needs yC below clipMaxY; otherwise the method draws nothing.
                if (yA > clipMaxY) {
                    yA = clipMaxY;
                }
                if (yB > clipMaxY) {
                    yB = clipMaxY;
                }
                // Column-0 extrapolation of the colour plane for C's row, the same form as for A
                // and B.
                int color = colorStepX + ((colorC << 8) - colorStepX * xC);
                // A is the middle vertex when yA < yB; a tie takes the B-middle path below.
                if (yA < yB) {
                    int edgeX2;
                    // edgeX1 walks the long edge C→B, edgeX2 walks C→A above A, and edgeX3 walks
                    // A→B below A.
                    int edgeX1 = edgeX2 = xC << 14;
                    if (yC < 0) {
                        // The product is written yC * slopeBC; the order of operands does not
                        // change the value.
                        edgeX1 -= yC * slopeBC;
                        edgeX2 -= yC * slopeAC;
                        color -= yC * colorStepY;
                        yC = 0;
                    }
                    // edgeX3 starts at A for the lower part.
                    int edgeX3 = xA << 14;
                    if (yA < 0) {
                        edgeX3 -= slopeAB * yA;
                        yA = 0;
                    }
                    // C is strictly above both other vertices, so no flat-top case arises before
                    // clipping. slopeBC < slopeAC puts CB on the left.
                    if (slopeBC < slopeAC) {
                        // Example: yC=0, yA=3, yB=7 give upper rows 0..2 and lower rows 3..6.
                        int lowerRows = yB - yA;
                        int upperRows = yA - yC;
                        // First row at yC, clipped to at least 0.
                        int rowOffset = rowStart[yC];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Lower part: the long edge CB stays left and AB replaces CA
                                    // on the right.
                                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14,
                                            edgeX3 >> 14, color, colorStepX);
                                    edgeX1 += slopeBC;
                                    edgeX3 += slopeAB;
                                    color += colorStepY;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper part with CB on the left of CA.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14,
                                    color, colorStepX);
                            edgeX1 += slopeBC;
                            edgeX2 += slopeAC;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // Mirror: CA on the left above A, and AB (edgeX3) on the left below A.
                    int lowerRows = yB - yA;
                    int upperRows = yA - yC;
                    int rowOffset = rowStart[yC];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower part from AB to the long edge CB.
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14, edgeX1 >> 14,
                                        color, colorStepX);
                                edgeX1 += slopeBC;
                                edgeX3 += slopeAB;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14, color,
                                colorStepX);
                        edgeX1 += slopeBC;
                        edgeX2 += slopeAC;
                        color += colorStepY;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // B is the middle vertex: edgeX1 walks C→B, edgeX2 walks the long edge C→A, and
                // edgeX3 walks B→A.
                int edgeX2;
                int edgeX1 = edgeX2 = xC << 14;
                // Skips rows above 0 along both edges leaving C, and the colour plane with them.
                if (yC < 0) {
                    edgeX1 -= yC * slopeBC;
                    edgeX2 -= yC * slopeAC;
                    color -= yC * colorStepY;
                    yC = 0;
                }
                // edgeX3 starts at B, the start of the lower part.
                int edgeX3 = xB << 14;
                if (yB < 0) {
                    edgeX3 -= slopeAB * yB;
                    yB = 0;
                }
                // CB left of CA means the short side is on the left, so the lower part uses BA on
                // the left.
                if (slopeBC < slopeAC) {
                    // Example: yC=-4 clipped to 0, yB=6, yA=20 with clipMaxY 16 give 6 upper rows
                    // and 10 lower rows, ending at row 15.
                    int lowerRows = yA - yB;
                    int upperRows = yB - yC;
                    int rowOffset = rowStart[yC];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower part: BA (edgeX3) on the left of the long edge CA.
                                drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX3 >> 14, edgeX2 >> 14,
                                        color, colorStepX);
                                edgeX3 += slopeAB;
                                edgeX2 += slopeAC;
                                color += colorStepY;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        // Upper part with CB on the left.
                        drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX1 >> 14, edgeX2 >> 14, color,
                                colorStepX);
                        edgeX1 += slopeBC;
                        edgeX2 += slopeAC;
                        color += colorStepY;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // Mirror: the long edge CA is on the left for both parts.
                int lowerRows = yA - yB;
                int upperRows = yB - yC;
                int rowOffset = rowStart[yC];
                while (true) {
                    if (--upperRows < 0) {
                        while (--lowerRows >= 0) {
                            // Lower part from CA to BA.
                            drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX3 >> 14,
                                    color, colorStepX);
                            edgeX3 += slopeAB;
                            edgeX2 += slopeAC;
                            color += colorStepY;
                            rowOffset += PixelBuffer.stride;
                        }
                        return;
                    }
                    // Upper part with CA on the left of CB.
                    drawTexturedScanline(PixelBuffer.pixels, rowOffset, 0, 0, edgeX2 >> 14, edgeX1 >> 14, color,
                            colorStepX);
                    edgeX1 += slopeBC;
                    edgeX2 += slopeAC;
                    color += colorStepY;
                    rowOffset += PixelBuffer.stride;
                }
            }
        }
    }

    /**
     * Fills a triangle with one packed colour that is passed unchanged to drawSolidScanline. The
     * vertex cases, clipping and side tests match drawShadedTriangle, without gradients. There is
     * no area test: collinear vertices still run the loops, and drawSolidScanline skips any span
     * with startX >= endX.
     */
    @Override
    public void drawFlatTriangle(int yA, int yB, int yC, int xA, int xB, int xC, float zA, float zB, float zC,
            int color) {
        // Slopes start at 0, so a zero-height edge keeps 0 without an else branch.
        int slopeAB = 0;
        // Example: xA=0, xB=4, yA=0, yB=4 give slopeAB=(4 << 14)/4=16384, one pixel per row.
        if (yB != yA) {
            slopeAB = (xB - xA << 14) / (yB - yA);
        }
        // slopeBC is computed from B toward C; the value is the same for a walk from C.
        int slopeBC = 0;
        if (yC != yB) {
            slopeBC = (xC - xB << 14) / (yC - yB);
        }
        // This slope is written from C toward A. Negating both operands does not change Java's
        // truncated quotient, so it equals (xC - xA << 14) / (yC - yA).
        int slopeAC = 0;
        if (yC != yA) {
            slopeAC = (xA - xC << 14) / (yA - yC);
        }
        // The row table and clip bottom are read once and used by every branch below.
        int[] rowStart = super.viewport.rowOffsets;
        int clipMaxY = super.viewport.clipBottom;
        // A-top case; it is the drawShadedTriangle logic without the colour accumulator.
        if (yA <= yB && yA <= yC) {
            // The triangle is skipped when its top row is at or below the clip bottom.
            if (yA < clipMaxY) {
                // Example: clipMaxY=100, yB=150 and yC=90 clamp yB to 100, so yC < yB picks C as
                // the middle vertex.
                if (yB > clipMaxY) {
                    yB = clipMaxY;
                }
                if (yC > clipMaxY) {
                    yC = clipMaxY;
                }
                // B is the middle vertex when yB < yC after clamping; a tie goes to the C-middle
                // path.
                if (yB < yC) {
                    int edgeX2;
                    // edgeX1 follows A→C for the full height and edgeX2 follows A→B above B.
                    int edgeX1 = edgeX2 = xA << 14;
                    // Rows above 0 are skipped. Example: yA=-2 and slopeAB=16384 move edgeX2 two
                    // pixels right.
                    if (yA < 0) {
                        edgeX1 -= slopeAC * yA;
                        edgeX2 -= slopeAB * yA;
                        yA = 0;
                    }
                    // edgeX3 starts at B for the lower part along B→C.
                    int edgeX3 = xB << 14;
                    // If B is also above row 0, BC is advanced from yB and the upper part is
                    // empty.
                    if (yB < 0) {
                        edgeX3 -= slopeBC * yB;
                        yB = 0;
                    }
                    // Worked case: A=(0,0), B=(4,4), C=(0,8) give slopeAC=0 < slopeAB=16384, so
                    // this path runs. Upper spans are 0..0 (empty), 0..1, 0..2 and 0..3. Lower
                    // spans start at edgeX3=4: 0..4, 0..3, 0..2 and 0..1. Row 8 is not drawn.
                    if (yB != yA && slopeAC < slopeAB || yB == yA && slopeAC > slopeBC) {
                        // Both counts exclude their end row, so B's row is the first lower row.
                        int lowerRows = yC - yB;
                        int upperRows = yB - yA;
                        // The first row is the clipped yA; each later row adds the stride.
                        int rowOffset = rowStart[yA];
                        while (true) {
                            // Once upperRows is used up, the lower loop draws the remaining rows
                            // and the method returns.
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Lower spans from the long edge AC to BC.
                                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14,
                                            edgeX3 >> 14);
                                    edgeX1 += slopeAC;
                                    edgeX3 += slopeBC;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper spans from AC to AB, with AC on the left.
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                            edgeX1 += slopeAC;
                            edgeX2 += slopeAB;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // Mirror for AC on the right; the arguments are swapped so startX stays the
                    // left edge.
                    int lowerRows = yC - yB;
                    int upperRows = yB - yA;
                    int rowOffset = rowStart[yA];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower spans from BC on the left to AC.
                                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX1 >> 14);
                                edgeX1 += slopeAC;
                                edgeX3 += slopeBC;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        // Upper spans from AB on the left to AC.
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                        edgeX1 += slopeAC;
                        edgeX2 += slopeAB;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // C is the middle vertex. edgeX2 walks the long edge A→B, edgeX1 walks A→C, and
                // edgeX3 walks C→B.
                int edgeX2;
                int edgeX1 = edgeX2 = xA << 14;
                // The top clip is repeated here because the B-middle path returned before this
                // point.
                if (yA < 0) {
                    edgeX1 -= slopeAC * yA;
                    edgeX2 -= slopeAB * yA;
                    yA = 0;
                }
                // edgeX3 starts at C; it is advanced from yC if C is above row 0.
                int edgeX3 = xC << 14;
                if (yC < 0) {
                    edgeX3 -= yC * slopeBC;
                    yC = 0;
                }
                // A flat top (yC == yA) uses slopeBC > slopeAB to tell that C is left of A.
                // Otherwise AC left of AB means the short side is on the left.
                if (yC != yA && slopeAC < slopeAB || yC == yA && slopeBC > slopeAB) {
                    // Example: yA=0, yC=3, yB=9 give upper rows 0..2 and lower rows 3..8.
                    int lowerRows = yB - yC;
                    int upperRows = yC - yA;
                    int rowOffset = rowStart[yA];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower spans from CB to the long edge AB.
                                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX2 >> 14);
                                edgeX3 += slopeBC;
                                edgeX2 += slopeAB;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        // Upper spans from AC to AB.
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                        edgeX1 += slopeAC;
                        edgeX2 += slopeAB;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // Mirror: the long edge AB is on the left for both parts.
                int lowerRows = yB - yC;
                int upperRows = yC - yA;
                int rowOffset = rowStart[yA];
                while (true) {
                    if (--upperRows < 0) {
                        while (--lowerRows >= 0) {
                            // Lower spans from AB to CB.
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX3 >> 14);
                            edgeX3 += slopeBC;
                            edgeX2 += slopeAB;
                            rowOffset += PixelBuffer.stride;
                        }
                        return;
                    }
                    // Upper spans from AB to AC.
                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                    edgeX1 += slopeAC;
                    edgeX2 += slopeAB;
                    rowOffset += PixelBuffer.stride;
                }
            }
        } else if (yB <= yC) {
            // B-top case: A is strictly below B and yB <= yC.
            if (yB < clipMaxY) {
                if (yC > clipMaxY) {
                    yC = clipMaxY;
                }
                if (yA > clipMaxY) {
                    yA = clipMaxY;
                }
                // C is the middle vertex when yC < yA; a tie takes the A-middle path.
                if (yC < yA) {
                    int edgeX2;
                    // edgeX1 follows the long edge B→A and edgeX2 follows B→C above C.
                    int edgeX1 = edgeX2 = xB << 14;
                    if (yB < 0) {
                        edgeX1 -= slopeAB * yB;
                        edgeX2 -= slopeBC * yB;
                        yB = 0;
                    }
                    // edgeX3 starts at C for the lower part along C→A.
                    int edgeX3 = xC << 14;
                    if (yC < 0) {
                        edgeX3 -= yC * slopeAC;
                        yC = 0;
                    }
                    // Flat top yC == yB: B is left when slopeAB > slopeAC. Here slopeAC is the C→A
                    // slope computed as (xA - xC)/(yA - yC).
                    if (yC != yB && slopeAB < slopeBC || yC == yB && slopeAB > slopeAC) {
                        // Example: yB=2, yC=6, yA=10 give upper rows 2..5 and lower rows 6..9.
                        int lowerRows = yA - yC;
                        int upperRows = yC - yB;
                        int rowOffset = rowStart[yB];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Lower spans from BA to CA.
                                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14,
                                            edgeX3 >> 14);
                                    edgeX1 += slopeAB;
                                    edgeX3 += slopeAC;
                                    rowOffset += PixelBuffer.stride;
                                }
                                return;
                            }
                            // Upper spans from BA to BC.
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                            edgeX1 += slopeAB;
                            edgeX2 += slopeBC;
                            rowOffset += PixelBuffer.stride;
                        }
                    }
                    // Mirror: BC, then CA, on the left of BA.
                    int lowerRows = yA - yC;
                    int upperRows = yC - yB;
                    int rowOffset = rowStart[yB];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower spans from CA to BA.
                                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX1 >> 14);
                                edgeX1 += slopeAB;
                                edgeX3 += slopeAC;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                        edgeX1 += slopeAB;
                        edgeX2 += slopeBC;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // A is the middle vertex. edgeX1 walks B→A, edgeX2 walks the long edge B→C, and
                // edgeX3 walks A→C.
                int edgeX2;
                int edgeX1 = edgeX2 = xB << 14;
                if (yB < 0) {
                    edgeX1 -= slopeAB * yB;
                    edgeX2 -= slopeBC * yB;
                    yB = 0;
                }
                // edgeX3 starts at A for the lower part.
                int edgeX3 = xA << 14;
                if (yA < 0) {
                    edgeX3 -= slopeAC * yA;
                    yA = 0;
                }
                // AB and BC both leave B, so comparing their slopes alone decides the left edge.
                if (slopeAB < slopeBC) {
                    // Example: yB=0, yA=5, yC=7 give upper rows 0..4 and lower rows 5..6.
                    int lowerRows = yC - yA;
                    int upperRows = yA - yB;
                    int rowOffset = rowStart[yB];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower spans from AC to the long edge BC.
                                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX2 >> 14);
                                edgeX3 += slopeAC;
                                edgeX2 += slopeBC;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                        edgeX1 += slopeAB;
                        edgeX2 += slopeBC;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // Mirror: the long edge BC is on the left for both parts.
                int lowerRows = yC - yA;
                int upperRows = yA - yB;
                int rowOffset = rowStart[yB];
                while (true) {
                    if (--upperRows < 0) {
                        while (--lowerRows >= 0) {
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX3 >> 14);
                            edgeX3 += slopeAC;
                            edgeX2 += slopeBC;
                            rowOffset += PixelBuffer.stride;
                        }
                        return;
                    }
                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                    edgeX1 += slopeAB;
                    edgeX2 += slopeBC;
                    rowOffset += PixelBuffer.stride;
                }
            }
        } else if (yC < clipMaxY) {
            // C-top case, reached when C is strictly above both A and B and above the clip bottom.
            if (yA > clipMaxY) {
                yA = clipMaxY;
            }
            if (yB > clipMaxY) {
                yB = clipMaxY;
            }
            // A is the middle vertex when yA < yB; a tie goes to the B-middle path.
            if (yA < yB) {
                int edgeX2;
                // edgeX1 follows the long edge C→B and edgeX2 follows C→A above A.
                int edgeX1 = edgeX2 = xC << 14;
                if (yC < 0) {
                    edgeX1 -= yC * slopeBC;
                    edgeX2 -= yC * slopeAC;
                    yC = 0;
                }
                // edgeX3 starts at A for the lower part along A→B.
                int edgeX3 = xA << 14;
                if (yA < 0) {
                    edgeX3 -= slopeAB * yA;
                    yA = 0;
                }
                // C is strictly above both other vertices, so only the slopes of the two edges
                // leaving C decide the left side.
                if (slopeBC < slopeAC) {
                    // Example: yC=-3 clipped to 0, yA=4, yB=9 give upper rows 0..3 and lower rows
                    // 4..8.
                    int lowerRows = yB - yA;
                    int upperRows = yA - yC;
                    int rowOffset = rowStart[yC];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                // Lower spans from CB to AB.
                                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX3 >> 14);
                                edgeX1 += slopeBC;
                                edgeX3 += slopeAB;
                                rowOffset += PixelBuffer.stride;
                            }
                            return;
                        }
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                        edgeX1 += slopeBC;
                        edgeX2 += slopeAC;
                        rowOffset += PixelBuffer.stride;
                    }
                }
                // Mirror: CA, then AB, on the left of CB.
                int lowerRows = yB - yA;
                int upperRows = yA - yC;
                int rowOffset = rowStart[yC];
                while (true) {
                    if (--upperRows < 0) {
                        while (--lowerRows >= 0) {
                            // Lower spans from AB to CB.
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX1 >> 14);
                            edgeX1 += slopeBC;
                            edgeX3 += slopeAB;
                            rowOffset += PixelBuffer.stride;
                        }
                        return;
                    }
                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                    edgeX1 += slopeBC;
                    edgeX2 += slopeAC;
                    rowOffset += PixelBuffer.stride;
                }
            }
            // B is the middle vertex. edgeX1 walks C→B, edgeX2 walks the long edge C→A, and edgeX3
            // walks B→A.
            int edgeX2;
            int edgeX1 = edgeX2 = xC << 14;
            if (yC < 0) {
                edgeX1 -= yC * slopeBC;
                edgeX2 -= yC * slopeAC;
                yC = 0;
            }
            // edgeX3 starts at B; it is advanced from yB when B is above row 0.
            int edgeX3 = xB << 14;
            if (yB < 0) {
                edgeX3 -= slopeAB * yB;
                yB = 0;
            }
            // CB left of CA puts BA on the left in the lower part.
            if (slopeBC < slopeAC) {
                // Example: yC=1, yB=3, yA=8 give upper rows 1..2 and lower rows 3..7.
                int lowerRows = yA - yB;
                int upperRows = yB - yC;
                int rowOffset = rowStart[yC];
                while (true) {
                    if (--upperRows < 0) {
                        while (--lowerRows >= 0) {
                            // Lower spans from BA to the long edge CA.
                            drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX3 >> 14, edgeX2 >> 14);
                            edgeX3 += slopeAB;
                            edgeX2 += slopeAC;
                            rowOffset += PixelBuffer.stride;
                        }
                        return;
                    }
                    drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX1 >> 14, edgeX2 >> 14);
                    edgeX1 += slopeBC;
                    edgeX2 += slopeAC;
                    rowOffset += PixelBuffer.stride;
                }
            }
            // Mirror: the long edge CA is on the left for both parts.
            int lowerRows = yA - yB;
            int upperRows = yB - yC;
            int rowOffset = rowStart[yC];
            while (true) {
                if (--upperRows < 0) {
                    while (--lowerRows >= 0) {
                        // Lower spans from CA to BA.
                        drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX3 >> 14);
                        edgeX3 += slopeAB;
                        edgeX2 += slopeAC;
                        rowOffset += PixelBuffer.stride;
                    }
                    return;
                }
                drawSolidScanline(PixelBuffer.pixels, rowOffset, color, 0, edgeX2 >> 14, edgeX1 >> 14);
                edgeX1 += slopeBC;
                edgeX2 += slopeAC;
                rowOffset += PixelBuffer.stride;
            }
        }
    }

    /**
     * Draws a shaded, textured triangle. The vertex shades are interpolated like
     * drawShadedTriangle's colours but with 9 fractional bits. Texture coordinates come from three
     * screen-space planes u, v and w, and drawPerspectiveSpan evaluates u/w and v/w, stepping 8
     * columns at a time. The vertex cases, clipping and side tests match the other triangle
     * methods.
     */
    @Override
    public void drawTexturedTriangle(int yA, int yB, int yC, int xA, int xB, int xC, float zA, float zB, float zC,
            int shadeA, int shadeB, int shadeC, int texPX, int texMX, int texNX, int texPY, int texMY, int texNY,
            int texPZ, int texMZ, int texNZ, int texture) {
        // The texel array is fetched once per triangle and passed to every span.
        int[] texels = super.viewport.textures.texels(texture);
        // When there is no texel array for this texture, the triangle is drawn by
        // drawShadedTriangle. Each vertex colour is then ShadeMath.shade of the value shadeLevel
        // returns and that vertex's shade.
        if (texels == null) {
            // The untextured path needs a base value from the texture; ShadeMath.shade combines it
            // with each vertex shade into the colour drawShadedTriangle interpolates.
            int textureColor = super.viewport.textures.shadeLevel(texture);
            // Every triangle argument is forwarded unchanged, except the shades, which become
            // per-vertex colours.
            drawShadedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, ShadeMath.shade(textureColor, shadeA),
                    ShadeMath.shade(textureColor, shadeB), ShadeMath.shade(textureColor, shadeC));
        } else {
            // Shared with the span methods through BaseRasterizer fields. perspective selects the
            // 64- or 128-wide texel layout, and opaque decides whether texel 0 is skipped. Both
            // must be set before the first span.
            super.perspective = super.viewport.textures.isPerspective(texture);
            // Spans drawn later read these values, so they take the setting of the most recently
            // drawn textured triangle.
            super.opaque = super.viewport.textures.isOpaque(texture);
            // Edge deltas from A; they feed the signed area and the shade gradients.
            int dxAB = xB - xA;
            int dyAB = yB - yA;
            int dxAC = xC - xA;
            int dyAC = yC - yA;
            // Shade differences along AB and AC fix the shade plane with the edge deltas.
            int dShadeAB = shadeB - shadeA;
            int dShadeAC = shadeC - shadeA;
            // Slopes in 18.14; a horizontal edge gets 0 and is never stepped.
            int slopeAB = 0;
            if (yB != yA) {
                slopeAB = (xB - xA << 14) / (yB - yA);
            }
            int slopeBC = 0;
            if (yC != yB) {
                slopeBC = (xC - xB << 14) / (yC - yB);
            }
            int slopeAC = 0;
            // Written from C toward A; negating both operands leaves the truncated quotient
            // unchanged.
            if (yC != yA) {
                slopeAC = (xA - xC << 14) / (yA - yC);
            }
            // Twice the signed area. Both windings are drawn because the side tests use slopes.
            int area = dxAB * dyAC - dxAC * dyAB;
            // Collinear vertices give area 0, and nothing is drawn. That also keeps the gradient
            // divisions from dividing by zero.
            if (area != 0) {
                // Same plane solution as the colour gradients in drawShadedTriangle, with 9
                // fractional bits. Example: shades 0, 64, 0 at (0,0), (10,0), (0,10) give area 100
                // and shadeStepX=(64*10 << 9)/100=3276, about 6.4 shade per column.
                int shadeStepX = (dShadeAB * dyAC - dShadeAC * dyAB << 9) / area;
                // For that example shadeStepY=(0*10 - 64*0 << 9)/100=0.
                int shadeStepY = (dShadeAC * dxAB - dShadeAB * dxAC << 9) / area;
                // Divides the x and y coefficients of all three planes. It must be nonzero, or the
                // long divisions below throw ArithmeticException.
                int areaDenom = super.viewport.texelDivisor;
                // dxPM, dyPM and dzPM form the vector P−M from the texP* and texM* arguments.
                int dxPM = texPX - texMX;
                int dyPM = texPY - texMY;
                int dzPM = texPZ - texMZ;
                // dxNP, dyNP and dzNP form the vector N−P.
                int dxNP = texNX - texPX;
                int dyNP = texNY - texPY;
                int dzNP = texNZ - texPZ;
                // Texture-space plane equations; the per-column steps carry three extra bits for the 8-pixel spans.
                int uBase = dxNP * texPY - dyNP * texPX << 14;
                // The cast to long applies to the int difference, so the products inside must fit
                // in int. Only the shifts and the division run in long, and the cast back to int
                // truncates.
                int uStepX = (int) (((long) (dyNP * texPZ - texPY * dzNP) << 3 << 14) / areaDenom);
                // The row step has no extra shift: u grows by uStepY for each row down.
                int uStepY = (int) (((long) (texPX * dzNP - texPZ * dxNP) << 14) / areaDenom);
                // z component of (P−M)×P, shifted into the same 14-bit scale as uBase.
                int vBase = texPY * dxPM - texPX * dyPM << 14;
                // v's 8-column step, formed like uStepX.
                int vStepX = (int) (((long) (texPZ * dyPM - texPY * dzPM) << 3 << 14) / areaDenom);
                int vStepY = (int) (((long) (texPX * dzPM - texPZ * dxPM) << 14) / areaDenom);
                // w is the divisor plane: the span methods divide u and v by w with 12 or 14 low
                // bits dropped.
                int wBase = dyPM * dxNP - dyNP * dxPM << 14;
                // w's 8-column step, formed like the u and v steps.
                int wStepX = (int) (((long) (dyNP * dzPM - dyPM * dzNP) << 3 << 14) / areaDenom);
                int wStepY = (int) (((long) (dzNP * dxPM - dxNP * dzPM) << 14) / areaDenom);
                // Row table and clip bottom, shared by every branch below.
                int[] rowStart = super.viewport.rowOffsets;
                // The lower vertices are clamped to this row, which is never drawn itself.
                int clipMaxY = super.viewport.clipBottom;
                // A-top case; ties between vertices go to A.
                if (yA <= yB && yA <= yC) {
                    // Skipped when the top row is at or below the clip bottom.
                    if (yA < clipMaxY) {
                        if (yB > clipMaxY) {
                            yB = clipMaxY;
                        }
                        if (yC > clipMaxY) {
                            yC = clipMaxY;
                        }
                        // Same column-0 extrapolation as drawShadedTriangle, in 9-bit fixed point.
                        // Column x of the top row gets (shadeA << 9) + (x - xA + 1) * shadeStepX.
                        int shade = shadeStepX + ((shadeA << 9) - shadeStepX * xA);
                        // B is the middle vertex when yB < yC after clamping.
                        if (yB < yC) {
                            int edgeX2;
                            // edgeX1 follows the long edge A→C and edgeX2 follows A→B above B.
                            int edgeX1 = edgeX2 = xA << 14;
                            // Rows above 0 are skipped for both edges and for the shade, but not
                            // for u, v and w, which are computed from the clipped row below.
                            if (yA < 0) {
                                edgeX1 -= slopeAC * yA;
                                edgeX2 -= slopeAB * yA;
                                shade -= shadeStepY * yA;
                                yA = 0;
                            }
                            // edgeX3 starts at B; it is advanced from yB if B is above row 0.
                            int edgeX3 = xB << 14;
                            if (yB < 0) {
                                edgeX3 -= slopeBC * yB;
                                yB = 0;
                            }
                            // u, v and w are evaluated at the first drawn row, relative to
                            // viewport.originY, after the top clip, so skipped rows need no
                            // separate advance. Example: originY=100 and yA=0 give u = uBase - 100
                            // * uStepY.
                            int rowFromCenter = yA - super.viewport.originY;
                            // The column term is left to the span method, which adds it for its
                            // own startX.
                            int u = uBase + uStepY * rowFromCenter;
                            int v = vBase + vStepY * rowFromCenter;
                            int w = wBase + wStepY * rowFromCenter;
                            // Side test as in drawShadedTriangle: AC left of AB, or for a flat
                            // top, A left of B.
                            if (yB != yA && slopeAC < slopeAB || yB == yA && slopeAC > slopeBC) {
                                // Example: yA=0, yB=3, yC=8 give upper rows 0..2 and lower rows
                                // 3..7.
                                int lowerRows = yC - yB;
                                int upperRows = yB - yA;
                                // The first row is the clipped yA; later rows add the stride.
                                int rowOffset = rowStart[yA];
                                while (true) {
                                    if (--upperRows < 0) {
                                        while (--lowerRows >= 0) {
                                            // Lower part: AC stays left and BC replaces AB on the
                                            // right.
                                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset,
                                                    edgeX1 >> 14, edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX,
                                                    vStepX, wStepX);
                                            edgeX1 += slopeAC;
                                            edgeX3 += slopeBC;
                                            shade += shadeStepY;
                                            rowOffset += PixelBuffer.stride;
                                            // u, v and w advance once per row in both parts,
                                            // because the planes do not depend on which edges
                                            // bound the span.
                                            u += uStepY;
                                            v += vStepY;
                                            w += wStepY;
                                        }
                                        return;
                                    }
                                    // Upper part from AC to AB.
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeAC;
                                    edgeX2 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                            }
                            // Mirror: AB, then BC, on the left of AC.
                            int lowerRows = yC - yB;
                            int upperRows = yB - yA;
                            int rowOffset = rowStart[yA];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        // Lower spans from BC to AC.
                                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeAC;
                                        edgeX3 += slopeBC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                // Upper spans from AB to AC.
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAC;
                                edgeX2 += slopeAB;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // C is the middle vertex. edgeX2 walks the long edge A→B, edgeX1 walks
                        // A→C, and edgeX3 walks C→B.
                        int edgeX2;
                        int edgeX1 = edgeX2 = xA << 14;
                        // The top clip is repeated here because the B-middle path returned before
                        // reaching it.
                        if (yA < 0) {
                            edgeX1 -= slopeAC * yA;
                            edgeX2 -= slopeAB * yA;
                            shade -= shadeStepY * yA;
                            yA = 0;
                        }
                        // edgeX3 starts at C for the lower part.
                        int edgeX3 = xC << 14;
                        // C above row 0 is advanced from yC, leaving an empty upper part.
                        if (yC < 0) {
                            edgeX3 -= yC * slopeBC;
                            yC = 0;
                        }
                        // The planes are evaluated again here because this path did not run the
                        // assignments of the B-middle path.
                        int rowFromCenter = yA - super.viewport.originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // A flat top (yC == yA) uses slopeBC > slopeAB to place C left of A.
                        if (yC != yA && slopeAC < slopeAB || yC == yA && slopeBC > slopeAB) {
                            // Example: yA=1, yC=4, yB=6 give upper rows 1..3 and lower rows 4..5.
                            int lowerRows = yB - yC;
                            int upperRows = yC - yA;
                            int rowOffset = rowStart[yA];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        // Lower spans from CB to the long edge AB.
                                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX3 += slopeBC;
                                        edgeX2 += slopeAB;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                // Upper spans from AC to AB.
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAC;
                                edgeX2 += slopeAB;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: the long edge AB is on the left for both parts.
                        int lowerRows = yB - yC;
                        int upperRows = yC - yA;
                        int rowOffset = rowStart[yA];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    // Lower spans from AB to CB.
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                            edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeBC;
                                    edgeX2 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                    edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeAC;
                            edgeX2 += slopeAB;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                } else if (yB <= yC) {
                    // B-top case: A lies strictly below B and yB <= yC.
                    if (yB < clipMaxY) {
                        // Clamps C and A, the two vertices below B.
                        if (yC > clipMaxY) {
                            yC = clipMaxY;
                        }
                        if (yA > clipMaxY) {
                            yA = clipMaxY;
                        }
                        // Column-0 extrapolation of the shade plane for B's row, 9 fractional
                        // bits.
                        int shade = shadeStepX + ((shadeB << 9) - xB * shadeStepX);
                        // C is the middle vertex when yC < yA; a tie goes to the A-middle path.
                        if (yC < yA) {
                            int edgeX2;
                            // edgeX1 follows the long edge B→A and edgeX2 follows B→C above C.
                            int edgeX1 = edgeX2 = xB << 14;
                            // Skips rows above 0 for the two edges leaving B and for the shade.
                            if (yB < 0) {
                                edgeX1 -= slopeAB * yB;
                                edgeX2 -= slopeBC * yB;
                                shade -= shadeStepY * yB;
                                yB = 0;
                            }
                            // edgeX3 starts at C for the lower part along C→A.
                            int edgeX3 = xC << 14;
                            if (yC < 0) {
                                edgeX3 -= yC * slopeAC;
                                yC = 0;
                            }
                            // rowFromCenter uses yB, this case's top row, after it was clipped to
                            // 0.
                            int rowFromCenter = yB - super.viewport.originY;
                            int u = uBase + uStepY * rowFromCenter;
                            int v = vBase + vStepY * rowFromCenter;
                            int w = wBase + wStepY * rowFromCenter;
                            // Flat top yC == yB: B is left when slopeAB > slopeAC.
                            if (yC != yB && slopeAB < slopeBC || yC == yB && slopeAB > slopeAC) {
                                // Example: yB=0, yC=2, yA=7 give upper rows 0..1 and lower rows
                                // 2..6.
                                int lowerRows = yA - yC;
                                int upperRows = yC - yB;
                                int rowOffset = rowStart[yB];
                                while (true) {
                                    if (--upperRows < 0) {
                                        while (--lowerRows >= 0) {
                                            // Lower spans from BA to CA.
                                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset,
                                                    edgeX1 >> 14, edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX,
                                                    vStepX, wStepX);
                                            edgeX1 += slopeAB;
                                            edgeX3 += slopeAC;
                                            shade += shadeStepY;
                                            rowOffset += PixelBuffer.stride;
                                            u += uStepY;
                                            v += vStepY;
                                            w += wStepY;
                                        }
                                        return;
                                    }
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeAB;
                                    edgeX2 += slopeBC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                            }
                            // Mirror: BC, then CA, on the left of the long edge BA.
                            int lowerRows = yA - yC;
                            int upperRows = yC - yB;
                            int rowOffset = rowStart[yB];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeAB;
                                        edgeX3 += slopeAC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAB;
                                edgeX2 += slopeBC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // A is the middle vertex. edgeX1 walks B→A, edgeX2 walks the long edge
                        // B→C, and edgeX3 walks A→C.
                        int edgeX2;
                        int edgeX1 = edgeX2 = xB << 14;
                        // The same top clip, repeated because the C-middle path returned earlier.
                        if (yB < 0) {
                            edgeX1 -= slopeAB * yB;
                            edgeX2 -= slopeBC * yB;
                            shade -= shadeStepY * yB;
                            yB = 0;
                        }
                        // edgeX3 starts at A for the lower part.
                        int edgeX3 = xA << 14;
                        if (yA < 0) {
                            edgeX3 -= slopeAC * yA;
                            yA = 0;
                        }
                        // The planes are evaluated at the clipped top row yB.
                        int rowFromCenter = yB - super.viewport.originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // AB and BC both leave B, so their slopes alone decide the left edge.
                        if (slopeAB < slopeBC) {
                            // Example: yB=3, yA=5, yC=9 give upper rows 3..4 and lower rows 5..8.
                            int lowerRows = yC - yA;
                            int upperRows = yA - yB;
                            int rowOffset = rowStart[yB];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        // Lower spans from AC to the long edge BC.
                                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX3 += slopeAC;
                                        edgeX2 += slopeBC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAB;
                                edgeX2 += slopeBC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: BC on the left for both parts.
                        int lowerRows = yC - yA;
                        int upperRows = yA - yB;
                        int rowOffset = rowStart[yB];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                            edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeAC;
                                    edgeX2 += slopeBC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                    edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeAB;
                            edgeX2 += slopeBC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                } else if (yC < clipMaxY) {
                    // C-top case: C lies strictly above both A and B.
                    if (yA > clipMaxY) {
                        yA = clipMaxY;
                    }
                    if (yB > clipMaxY) {
                        yB = clipMaxY;
                    }
                    // The terms are reordered, but the value equals (shadeC << 9) + (1 - xC) *
                    // shadeStepX, the same form as the other cases.
                    int shade = (shadeC << 9) - shadeStepX * xC + shadeStepX;
                    // A is the middle vertex when yA < yB; a tie goes to the B-middle path.
                    if (yA < yB) {
                        int edgeX2;
                        // edgeX1 follows the long edge C→B and edgeX2 follows C→A above A.
                        int edgeX1 = edgeX2 = xC << 14;
                        // Skips rows above 0; the operand order of the products does not change
                        // their values.
                        if (yC < 0) {
                            edgeX1 -= yC * slopeBC;
                            edgeX2 -= yC * slopeAC;
                            shade -= yC * shadeStepY;
                            yC = 0;
                        }
                        // edgeX3 starts at A for the lower part along A→B.
                        int edgeX3 = xA << 14;
                        if (yA < 0) {
                            edgeX3 -= slopeAB * yA;
                            yA = 0;
                        }
                        // The planes are evaluated at C's clipped row.
                        int rowFromCenter = yC - super.viewport.originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // C is strictly above both other vertices, so only slopes decide the side.
                        if (slopeBC < slopeAC) {
                            // Example: yC=2, yA=6, yB=11 give upper rows 2..5 and lower rows
                            // 6..10.
                            int lowerRows = yB - yA;
                            int upperRows = yA - yC;
                            int rowOffset = rowStart[yC];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                                edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeBC;
                                        edgeX3 += slopeAB;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeBC;
                                edgeX2 += slopeAC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: CA, then AB, on the left of the long edge CB.
                        int lowerRows = yB - yA;
                        int upperRows = yA - yC;
                        int rowOffset = rowStart[yC];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                            edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeBC;
                                    edgeX3 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                    edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeBC;
                            edgeX2 += slopeAC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                    // B is the middle vertex. edgeX1 walks C→B, edgeX2 walks the long edge C→A,
                    // and edgeX3 walks B→A.
                    int edgeX2;
                    int edgeX1 = edgeX2 = xC << 14;
                    // The same top clip as the A-middle path, repeated because that path returned.
                    if (yC < 0) {
                        edgeX1 -= yC * slopeBC;
                        edgeX2 -= yC * slopeAC;
                        shade -= yC * shadeStepY;
                        yC = 0;
                    }
                    // edgeX3 starts at B for the lower part.
                    int edgeX3 = xB << 14;
                    if (yB < 0) {
                        edgeX3 -= slopeAB * yB;
                        yB = 0;
                    }
                    // u, v and w are evaluated at the clipped top row yC.
                    int rowFromCenter = yC - super.viewport.originY;
                    int u = uBase + uStepY * rowFromCenter;
                    int v = vBase + vStepY * rowFromCenter;
                    int w = wBase + wStepY * rowFromCenter;
                    // CB left of CA puts BA on the left in the lower part.
                    if (slopeBC < slopeAC) {
                        // Example: yC=0, yB=4, yA=10 give upper rows 0..3 and lower rows 4..9.
                        int lowerRows = yA - yB;
                        int upperRows = yB - yC;
                        int rowOffset = rowStart[yC];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeAB;
                                    edgeX2 += slopeAC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                    edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeBC;
                            edgeX2 += slopeAC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                    // Mirror: the long edge CA is on the left for both parts.
                    int lowerRows = yA - yB;
                    int upperRows = yB - yC;
                    int rowOffset = rowStart[yC];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX3 += slopeAB;
                                edgeX2 += slopeAC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                            return;
                        }
                        drawPerspectiveSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14, edgeX1 >> 14,
                                shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                        edgeX1 += slopeBC;
                        edgeX2 += slopeAC;
                        shade += shadeStepY;
                        rowOffset += PixelBuffer.stride;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }
                }
            }
        }
    }

    /**
     * Same vertex walk, clipping and shade interpolation as drawTexturedTriangle. The x steps of
     * u, v and w are not scaled by 8, and every span goes to drawAffineSpan, which divides by w
     * only at the two ends of each span.
     */
    @Override
    public void drawTexturedTriangleHq(int yA, int yB, int yC, int xA, int xB, int xC, float zA, float zB, float zC,
            int shadeA, int shadeB, int shadeC, int texPX, int texMX, int texNX, int texPY, int texMY, int texNY,
            int texPZ, int texMZ, int texNZ, int texture) {
        // The texel array is fetched once; a null result falls back to drawShadedTriangle.
        int[] texels = super.viewport.textures.texels(texture);
        // The untextured fallback builds its vertex colours exactly as drawTexturedTriangle does.
        if (texels == null) {
            int textureColor = super.viewport.textures.shadeLevel(texture);
            drawShadedTriangle(yA, yB, yC, xA, xB, xC, zA, zB, zC, ShadeMath.shade(textureColor, shadeA),
                    ShadeMath.shade(textureColor, shadeB), ShadeMath.shade(textureColor, shadeC));
        } else {
            // Sets the layout and transparency fields that drawAffineSpan reads.
            super.perspective = super.viewport.textures.isPerspective(texture);
            super.opaque = super.viewport.textures.isOpaque(texture);
            int dxAB = xB - xA;
            int dyAB = yB - yA;
            int dxAC = xC - xA;
            int dyAC = yC - yA;
            int dShadeAB = shadeB - shadeA;
            int dShadeAC = shadeC - shadeA;
            int slopeAB = 0;
            if (yB != yA) {
                slopeAB = (xB - xA << 14) / (yB - yA);
            }
            int slopeBC = 0;
            if (yC != yB) {
                slopeBC = (xC - xB << 14) / (yC - yB);
            }
            int slopeAC = 0;
            if (yC != yA) {
                slopeAC = (xA - xC << 14) / (yA - yC);
            }
            // Zero area, from collinear vertices, draws nothing and avoids the gradient divisions.
            int area = dxAB * dyAC - dxAC * dyAB;
            if (area != 0) {
                // Shade gradients with 9 fractional bits, solved the same way as in
                // drawTexturedTriangle.
                int shadeStepX = (dShadeAB * dyAC - dShadeAC * dyAB << 9) / area;
                int shadeStepY = (dShadeAC * dxAB - dShadeAB * dxAC << 9) / area;
                // Must be nonzero; the long divisions below would throw otherwise.
                int areaDenom = super.viewport.texelDivisor;
                int dxPM = texPX - texMX;
                int dyPM = texPY - texMY;
                int dzPM = texPZ - texMZ;
                int dxNP = texNX - texPX;
                int dyNP = texNY - texPY;
                int dzNP = texNZ - texPZ;
                // The plane coefficients are the same cross products as in drawTexturedTriangle.
                int uBase = dxNP * texPY - dyNP * texPX << 14;
                // Without the extra << 3, uStepX is the change for one column; drawAffineSpan
                // multiplies it directly by the column offset and by the span length.
                int uStepX = (int) (((long) (dyNP * texPZ - texPY * dzNP) << 14) / areaDenom);
                // The row step is the same as in drawTexturedTriangle.
                int uStepY = (int) (((long) (texPX * dzNP - texPZ * dxNP) << 14) / areaDenom);
                int vBase = texPY * dxPM - texPX * dyPM << 14;
                int vStepX = (int) (((long) (texPZ * dyPM - texPY * dzPM) << 14) / areaDenom);
                int vStepY = (int) (((long) (texPX * dzPM - texPZ * dxPM) << 14) / areaDenom);
                // The constant term of the w plane, the divisor for u and v.
                int wBase = dyPM * dxNP - dyNP * dxPM << 14;
                // w's per-column step, also without the factor of 8.
                int wStepX = (int) (((long) (dyNP * dzPM - dyPM * dzNP) << 14) / areaDenom);
                int wStepY = (int) (((long) (dzNP * dxPM - dxNP * dzPM) << 14) / areaDenom);
                // Row table and clip bottom, shared by every branch below.
                int[] rowStart = super.viewport.rowOffsets;
                int clipMaxY = super.viewport.clipBottom;
                // Read once and used to evaluate the planes at rowFromCenter = top row - originY.
                int originY = super.viewport.originY;
                // A-top case; the vertex cases run as in drawTexturedTriangle.
                if (yA <= yB && yA <= yC) {
                    // Skipped when the top row is at or below the clip bottom.
                    if (yA < clipMaxY) {
                        if (yB > clipMaxY) {
                            yB = clipMaxY;
                        }
                        if (yC > clipMaxY) {
                            yC = clipMaxY;
                        }
                        // Column-0 extrapolation of the shade plane for A's row, 9 fractional
                        // bits.
                        int shade = shadeStepX + ((shadeA << 9) - shadeStepX * xA);
                        // B is the middle vertex when yB < yC after clamping.
                        if (yB < yC) {
                            int edgeX2;
                            int edgeX1 = edgeX2 = xA << 14;
                            if (yA < 0) {
                                edgeX1 -= slopeAC * yA;
                                edgeX2 -= slopeAB * yA;
                                shade -= shadeStepY * yA;
                                yA = 0;
                            }
                            int edgeX3 = xB << 14;
                            if (yB < 0) {
                                edgeX3 -= slopeBC * yB;
                                yB = 0;
                            }
                            // The planes are evaluated after the top clip, so skipped rows need no
                            // advance.
                            int rowFromCenter = yA - originY;
                            int u = uBase + uStepY * rowFromCenter;
                            int v = vBase + vStepY * rowFromCenter;
                            int w = wBase + wStepY * rowFromCenter;
                            // AC left of AB, or for a flat top, A left of B.
                            if (yB != yA && slopeAC < slopeAB || yB == yA && slopeAC > slopeBC) {
                                int lowerRows = yC - yB;
                                int upperRows = yB - yA;
                                int rowOffset = rowStart[yA];
                                while (true) {
                                    if (--upperRows < 0) {
                                        while (--lowerRows >= 0) {
                                            // Lower part: AC stays left and BC replaces AB on the
                                            // right.
                                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                                    edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                            edgeX1 += slopeAC;
                                            edgeX3 += slopeBC;
                                            shade += shadeStepY;
                                            rowOffset += PixelBuffer.stride;
                                            // The three planes step once per row, independent of
                                            // the bounding edges.
                                            u += uStepY;
                                            v += vStepY;
                                            w += wStepY;
                                        }
                                        return;
                                    }
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeAC;
                                    edgeX2 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                            }
                            // Mirror: AB, then BC, on the left of AC.
                            int lowerRows = yC - yB;
                            int upperRows = yB - yA;
                            int rowOffset = rowStart[yA];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeAC;
                                        edgeX3 += slopeBC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAC;
                                edgeX2 += slopeAB;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // C is the middle vertex; edgeX2 follows the long edge A→B.
                        int edgeX2;
                        int edgeX1 = edgeX2 = xA << 14;
                        if (yA < 0) {
                            edgeX1 -= slopeAC * yA;
                            edgeX2 -= slopeAB * yA;
                            shade -= shadeStepY * yA;
                            yA = 0;
                        }
                        int edgeX3 = xC << 14;
                        if (yC < 0) {
                            edgeX3 -= yC * slopeBC;
                            yC = 0;
                        }
                        // The planes are evaluated at the clipped top row for this path.
                        int rowFromCenter = yA - originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // A flat top (yC == yA) uses slopeBC > slopeAB to place C left of A.
                        if (yC != yA && slopeAC < slopeAB || yC == yA && slopeBC > slopeAB) {
                            int lowerRows = yB - yC;
                            int upperRows = yC - yA;
                            int rowOffset = rowStart[yA];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        // Lower spans from CB to AB.
                                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX3 += slopeBC;
                                        edgeX2 += slopeAB;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAC;
                                edgeX2 += slopeAB;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: the long edge AB is on the left for both parts.
                        int lowerRows = yB - yC;
                        int upperRows = yC - yA;
                        int rowOffset = rowStart[yA];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                            edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeBC;
                                    edgeX2 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14, edgeX1 >> 14,
                                    shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeAC;
                            edgeX2 += slopeAB;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                } else if (yB <= yC) {
                    // B-top case: A lies strictly below B and yB <= yC.
                    if (yB < clipMaxY) {
                        if (yC > clipMaxY) {
                            yC = clipMaxY;
                        }
                        if (yA > clipMaxY) {
                            yA = clipMaxY;
                        }
                        // Column-0 shade for B's row.
                        int shade = shadeStepX + ((shadeB << 9) - xB * shadeStepX);
                        // C is the middle vertex when yC < yA; a tie goes to the A-middle path.
                        if (yC < yA) {
                            int edgeX2;
                            int edgeX1 = edgeX2 = xB << 14;
                            if (yB < 0) {
                                edgeX1 -= slopeAB * yB;
                                edgeX2 -= slopeBC * yB;
                                shade -= shadeStepY * yB;
                                yB = 0;
                            }
                            int edgeX3 = xC << 14;
                            if (yC < 0) {
                                edgeX3 -= yC * slopeAC;
                                yC = 0;
                            }
                            // The planes are evaluated at the clipped top row yB.
                            int rowFromCenter = yB - originY;
                            int u = uBase + uStepY * rowFromCenter;
                            int v = vBase + vStepY * rowFromCenter;
                            int w = wBase + wStepY * rowFromCenter;
                            // Flat top yC == yB: B is left when slopeAB > slopeAC.
                            if (yC != yB && slopeAB < slopeBC || yC == yB && slopeAB > slopeAC) {
                                int lowerRows = yA - yC;
                                int upperRows = yC - yB;
                                int rowOffset = rowStart[yB];
                                while (true) {
                                    if (--upperRows < 0) {
                                        while (--lowerRows >= 0) {
                                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                                    edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                            edgeX1 += slopeAB;
                                            edgeX3 += slopeAC;
                                            shade += shadeStepY;
                                            rowOffset += PixelBuffer.stride;
                                            u += uStepY;
                                            v += vStepY;
                                            w += wStepY;
                                        }
                                        return;
                                    }
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeAB;
                                    edgeX2 += slopeBC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                            }
                            // Mirror: BC, then CA, on the left of the long edge BA.
                            int lowerRows = yA - yC;
                            int upperRows = yC - yB;
                            int rowOffset = rowStart[yB];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeAB;
                                        edgeX3 += slopeAC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAB;
                                edgeX2 += slopeBC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // A is the middle vertex; edgeX2 follows the long edge B→C.
                        int edgeX2;
                        int edgeX1 = edgeX2 = xB << 14;
                        if (yB < 0) {
                            edgeX1 -= slopeAB * yB;
                            edgeX2 -= slopeBC * yB;
                            shade -= shadeStepY * yB;
                            yB = 0;
                        }
                        int edgeX3 = xA << 14;
                        if (yA < 0) {
                            edgeX3 -= slopeAC * yA;
                            yA = 0;
                        }
                        // The planes are evaluated at the clipped top row yB.
                        int rowFromCenter = yB - originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // AB and BC both leave B, so their slopes alone decide the left edge.
                        if (slopeAB < slopeBC) {
                            int lowerRows = yC - yA;
                            int upperRows = yA - yB;
                            int rowOffset = rowStart[yB];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                                edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX3 += slopeAC;
                                        edgeX2 += slopeBC;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeAB;
                                edgeX2 += slopeBC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: the long edge BC is on the left for both parts.
                        int lowerRows = yC - yA;
                        int upperRows = yA - yB;
                        int rowOffset = rowStart[yB];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                            edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeAC;
                                    edgeX2 += slopeBC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14, edgeX1 >> 14,
                                    shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeAB;
                            edgeX2 += slopeBC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                } else if (yC < clipMaxY) {
                    // C-top case: C is strictly above both A and B.
                    if (yA > clipMaxY) {
                        yA = clipMaxY;
                    }
                    if (yB > clipMaxY) {
                        yB = clipMaxY;
                    }
                    // Equals (shadeC << 9) + (1 - xC) * shadeStepX; only the order of the terms
                    // differs.
                    int shade = (shadeC << 9) - shadeStepX * xC + shadeStepX;
                    // A is the middle vertex when yA < yB.
                    if (yA < yB) {
                        int edgeX2;
                        int edgeX1 = edgeX2 = xC << 14;
                        if (yC < 0) {
                            edgeX1 -= yC * slopeBC;
                            edgeX2 -= yC * slopeAC;
                            shade -= yC * shadeStepY;
                            yC = 0;
                        }
                        int edgeX3 = xA << 14;
                        if (yA < 0) {
                            edgeX3 -= slopeAB * yA;
                            yA = 0;
                        }
                        // The planes are evaluated at C's clipped row.
                        int rowFromCenter = yC - originY;
                        int u = uBase + uStepY * rowFromCenter;
                        int v = vBase + vStepY * rowFromCenter;
                        int w = wBase + wStepY * rowFromCenter;
                        // With C on top, only the two slopes leaving C decide the side.
                        if (slopeBC < slopeAC) {
                            int lowerRows = yB - yA;
                            int upperRows = yA - yC;
                            int rowOffset = rowStart[yC];
                            while (true) {
                                if (--upperRows < 0) {
                                    while (--lowerRows >= 0) {
                                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                                edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                        edgeX1 += slopeBC;
                                        edgeX3 += slopeAB;
                                        shade += shadeStepY;
                                        rowOffset += PixelBuffer.stride;
                                        u += uStepY;
                                        v += vStepY;
                                        w += wStepY;
                                    }
                                    return;
                                }
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14,
                                        edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX1 += slopeBC;
                                edgeX2 += slopeAC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                        }
                        // Mirror: CA, then AB, on the left of CB.
                        int lowerRows = yB - yA;
                        int upperRows = yA - yC;
                        int rowOffset = rowStart[yC];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                            edgeX1 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX1 += slopeBC;
                                    edgeX3 += slopeAB;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14, edgeX1 >> 14,
                                    shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeBC;
                            edgeX2 += slopeAC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                    // B is the middle vertex; edgeX2 follows the long edge C→A.
                    int edgeX2;
                    int edgeX1 = edgeX2 = xC << 14;
                    if (yC < 0) {
                        edgeX1 -= yC * slopeBC;
                        edgeX2 -= yC * slopeAC;
                        shade -= yC * shadeStepY;
                        yC = 0;
                    }
                    int edgeX3 = xB << 14;
                    if (yB < 0) {
                        edgeX3 -= slopeAB * yB;
                        yB = 0;
                    }
                    // The planes are evaluated at the clipped top row yC.
                    int rowFromCenter = yC - originY;
                    int u = uBase + uStepY * rowFromCenter;
                    int v = vBase + vStepY * rowFromCenter;
                    int w = wBase + wStepY * rowFromCenter;
                    // CB left of CA puts BA on the left in the lower part.
                    if (slopeBC < slopeAC) {
                        int lowerRows = yA - yB;
                        int upperRows = yB - yC;
                        int rowOffset = rowStart[yC];
                        while (true) {
                            if (--upperRows < 0) {
                                while (--lowerRows >= 0) {
                                    drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX3 >> 14,
                                            edgeX2 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                    edgeX3 += slopeAB;
                                    edgeX2 += slopeAC;
                                    shade += shadeStepY;
                                    rowOffset += PixelBuffer.stride;
                                    u += uStepY;
                                    v += vStepY;
                                    w += wStepY;
                                }
                                return;
                            }
                            drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX1 >> 14, edgeX2 >> 14,
                                    shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                            edgeX1 += slopeBC;
                            edgeX2 += slopeAC;
                            shade += shadeStepY;
                            rowOffset += PixelBuffer.stride;
                            u += uStepY;
                            v += vStepY;
                            w += wStepY;
                        }
                    }
                    // Mirror: the long edge CA is on the left for both parts.
                    int lowerRows = yA - yB;
                    int upperRows = yB - yC;
                    int rowOffset = rowStart[yC];
                    while (true) {
                        if (--upperRows < 0) {
                            while (--lowerRows >= 0) {
                                drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14,
                                        edgeX3 >> 14, shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                                edgeX3 += slopeAB;
                                edgeX2 += slopeAC;
                                shade += shadeStepY;
                                rowOffset += PixelBuffer.stride;
                                u += uStepY;
                                v += vStepY;
                                w += wStepY;
                            }
                            return;
                        }
                        drawAffineSpan(PixelBuffer.pixels, texels, 0, 0, rowOffset, edgeX2 >> 14, edgeX1 >> 14,
                                shade, shadeStepX, u, v, w, uStepX, vStepX, wStepX);
                        edgeX1 += slopeBC;
                        edgeX2 += slopeAC;
                        shade += shadeStepY;
                        rowOffset += PixelBuffer.stride;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }
                }
            }
        }
    }

    /**
     * Draws one span for drawShadedTriangle. color is an index into super.shadeTable in 24.8 fixed
     * point, and colorStep is its change per column. Pixels from startX up to, but not including,
     * endX are written.
     */
    final void drawTexturedScanline(int[] pixels, int rowOffset, int unused1, int unused2, int startX, int endX,
            int color, int colorStep) {
        // Nothing is clamped unless clipEnabled is set, so without it the caller must keep startX
        // and endX inside the row. With it, only the right end is limited to clipRight and the left
        // end to 0.
        if (super.viewport.clipEnabled) {
            // Example: clipRight=320 and endX=400 give endX 320, so the last column written is
            // 319.
            if (endX > super.viewport.clipRight) {
                endX = super.viewport.clipRight;
            }
            // A negative start is moved to column 0. The colour is still correct there, because it
            // is computed from startX below.
            if (startX < 0) {
                startX = 0;
            }
        }
        // Empty or inverted spans write nothing. This includes spans that clipping moved wholly
        // left of 0 or right of clipRight.
        if (startX < endX) {
            // rowOffset comes from the triangle's row walk; adding the column gives the first
            // pixel's array index.
            int index = rowOffset + startX;
            // Evaluates the colour plane at startX. The caller passes the column-0 value, so this
            // is right after a left clip as well.
            int shade = color + startX * colorStep;
            // smoothFilter trades accuracy for fewer table reads: each group of four pixels shares
            // one colour.
            if (super.viewport.smoothFilter) {
                // One colour lookup per block of four pixels.
                int blocks = endX - startX >> 2;
                // Colour change across one block of four columns.
                int blockStep = colorStep << 2;
                // With alpha 0 the table colour is written directly; any other alpha blends with
                // the pixel already in the buffer.
                if (super.viewport.alpha == 0) {
                    if (blocks > 0) {
                        // A do-while is safe here because blocks > 0 was checked just before.
                        do {
                            // (shade >> 31 & 1) is 1 only for a negative accumulator, so the mask
                            // is 0 for negative values and all ones otherwise. A negative colour
                            // therefore reads entry 0 instead of using a negative index. The value
                            // must still stay below 256 times the length of super.shadeTable.
                            int rgb = super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8];
                            // The colour moves four columns ahead for the next block.
                            shade += blockStep;
                            drawSolidPixel(pixels, index++, rgb, 255);
                            drawSolidPixel(pixels, index++, rgb, 255);
                            drawSolidPixel(pixels, index++, rgb, 255);
                            drawSolidPixel(pixels, index++, rgb, 255);
                        } while (--blocks > 0);
                    }
                    // endX - startX & 3 is the length modulo 4. The remainder uses the colour at
                    // its first pixel, which the last block left in shade.
                    int remaining = endX - startX & 3;
                    if (remaining > 0) {
                        // One lookup serves up to three remainder pixels.
                        int rgb = super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8];
                        do {
                            drawSolidPixel(pixels, index++, rgb, 255);
                        } while (--remaining > 0);
                    }
                } else {
                    // alpha weighs the existing pixel and 256 - alpha weighs the new colour.
                    // Example: alpha 64 gives three quarters new and one quarter old.
                    int alpha = super.viewport.alpha;
                    // The new colour's weight; alpha 0 would make it 256, but that case took the
                    // branch above.
                    int inverseAlpha = 256 - super.viewport.alpha;
                    if (blocks > 0) {
                        do {
                            int rgb = super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8];
                            shade += blockStep;
                            // Red and blue share one multiply through the 0xff00ff mask: each
                            // channel times at most 256 fits in 16 bits, so the two never overlap.
                            // Green is done separately. Example: rgb 0x0000ff with inverseAlpha
                            // 192 gives (0xff*192) >> 8 = 191, or 0x0000bf.
                            int scaled = ((rgb & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff)
                                    + (inverseAlpha * (rgb & 0xff00) >> 8 & 0xff00);
                            // Each destination pixel is read before it is overwritten, so the
                            // blend uses the old value.
                            int dst0 = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst0 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst0 & 0xff00) >> 8 & 0xff00), 255);
                            int dst1 = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst1 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst1 & 0xff00) >> 8 & 0xff00), 255);
                            int dst2 = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst2 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst2 & 0xff00) >> 8 & 0xff00), 255);
                            int dst3 = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst3 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst3 & 0xff00) >> 8 & 0xff00), 255);
                        } while (--blocks > 0);
                    }
                    // Remainder pixels after the last block of four, each blended with its own
                    // destination.
                    int remaining = endX - startX & 3;
                    if (remaining > 0) {
                        // The scaled new colour is computed once and reused for every remainder
                        // pixel.
                        int rgb = super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8];
                        int scaled = ((rgb & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff)
                                + (inverseAlpha * (rgb & 0xff00) >> 8 & 0xff00);
                        do {
                            int dst = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst & 0xff00) >> 8 & 0xff00), 255);
                        } while (--remaining > 0);
                    }
                }
            } else {
                // count is at least 1 because startX < endX, so the do-while draws exactly endX -
                // startX pixels.
                int count = endX - startX;
                if (super.viewport.alpha == 0) {
                    // Unblended per-pixel path: the colour moves one column per pixel.
                    do {
                        // Without smoothFilter the colour is looked up again for every pixel.
                        drawSolidPixel(pixels, index++, super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8], 255);
                        shade += colorStep;
                    } while (--count > 0);
                } else {
                    // Per-pixel blend with the same weights as the smoothFilter path.
                    int alpha = super.viewport.alpha;
                    int inverseAlpha = 256 - super.viewport.alpha;
                    do {
                        // Looked up and scaled again for each pixel, with no reuse across columns.
                        int rgb = super.shadeTable[(shade & (shade >> 31 & 1) - 1) >> 8];
                        shade += colorStep;
                        int scaled = ((rgb & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff)
                                + (inverseAlpha * (rgb & 0xff00) >> 8 & 0xff00);
                        int dst = pixels[index];
                        drawSolidPixel(pixels, index++, scaled + ((dst & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                + (alpha * (dst & 0xff00) >> 8 & 0xff00), 255);
                    } while (--count > 0);
                }
            }
        }
    }

    /**
     * Fills columns startX up to, not including, endX of one row with a packed colour, four pixels
     * per pass. Unlike drawTexturedScanline the colour is written as given, without a table
     * lookup. The parameter named unused is not read.
     */
    void drawSolidScanline(int[] pixels, int rowOffset, int color, int unused, int startX, int endX) {
        // The clip rules are the same as in drawTexturedScanline: the right end goes to clipRight
        // and the left end to 0, only when clipEnabled is set.
        if (super.viewport.clipEnabled) {
            if (endX > super.viewport.clipRight) {
                endX = super.viewport.clipRight;
            }
            if (startX < 0) {
                startX = 0;
            }
        }
        // Spans with startX >= endX, including ones clipped away entirely, write nothing.
        if (startX < endX) {
            int index = rowOffset + startX;
            // Example: startX=3 and endX=12 give blocks=2 and leave 1 pixel for the remainder.
            int blocks = endX - startX >> 2;
            // Non-zero alpha blends with the buffer; alpha 0 falls through to the plain fill at
            // the end.
            if (super.viewport.alpha != 0) {
                // Alpha 254 takes its own path: each pixel's current value is passed back to
                // drawSolidPixel, and color is not used.
                if (super.viewport.alpha == 254) {
                    while (true) {
                        if (--blocks < 0) {
                            int remaining = endX - startX & 3;
                            while (--remaining >= 0) {
                                drawSolidPixel(pixels, index, pixels[index++], 255);
                            }
                            return;
                        }
                        drawSolidPixel(pixels, index, pixels[index++], 255);
                        drawSolidPixel(pixels, index, pixels[index++], 255);
                        drawSolidPixel(pixels, index, pixels[index++], 255);
                        drawSolidPixel(pixels, index, pixels[index++], 255);
                    }
                }
                // alpha weighs the existing pixel and 256 - alpha weighs color.
                int alpha = super.viewport.alpha;
                int inverseAlpha = 256 - super.viewport.alpha;
                // color's weighted part is the same for every pixel, so it is computed once per
                // span.
                int scaled = ((color & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff)
                        + (inverseAlpha * (color & 0xff00) >> 8 & 0xff00);
                // --blocks < 0 ends the groups of four, then the remainder endX - startX & 3 is
                // drawn and the method returns.
                while (true) {
                    if (--blocks < 0) {
                        int remaining = endX - startX & 3;
                        while (--remaining >= 0) {
                            // The old pixel is read before being replaced, so the blend sees the
                            // earlier value.
                            int dst = pixels[index];
                            drawSolidPixel(pixels, index++, scaled + ((dst & 0xff00ff) * alpha >> 8 & 0xff00ff)
                                    + (alpha * (dst & 0xff00) >> 8 & 0xff00), 255);
                        }
                        return;
                    }
                    int dst0 = pixels[index];
                    drawSolidPixel(pixels, index++, scaled + ((dst0 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                            + (alpha * (dst0 & 0xff00) >> 8 & 0xff00), 255);
                    int dst1 = pixels[index];
                    drawSolidPixel(pixels, index++, scaled + ((dst1 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                            + (alpha * (dst1 & 0xff00) >> 8 & 0xff00), 255);
                    int dst2 = pixels[index];
                    drawSolidPixel(pixels, index++, scaled + ((dst2 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                            + (alpha * (dst2 & 0xff00) >> 8 & 0xff00), 255);
                    int dst3 = pixels[index];
                    drawSolidPixel(pixels, index++, scaled + ((dst3 & 0xff00ff) * alpha >> 8 & 0xff00ff)
                            + (alpha * (dst3 & 0xff00) >> 8 & 0xff00), 255);
                }
            }
            // Alpha 0: the plain fill, four pixels per pass, then the remainder.
            while (true) {
                if (--blocks < 0) {
                    // Up to three pixels left over after the groups of four.
                    int remaining = endX - startX & 3;
                    while (--remaining >= 0) {
                        drawSolidPixel(pixels, index++, color, 255);
                    }
                    return;
                }
                drawSolidPixel(pixels, index++, color, 255);
                drawSolidPixel(pixels, index++, color, 255);
                drawSolidPixel(pixels, index++, color, 255);
                drawSolidPixel(pixels, index++, color, 255);
            }
        }
    }

    // Perspective-correct span: u/v are divided by depth once per block of eight pixels.
    void drawPerspectiveSpan(int[] pixels, int[] texels, int unused1, int unused2, int rowOffset, int startX, int endX,
            int shade, int shadeStep, int u, int v, int w, int uStep, int vStep, int wStep) {
        // Clip rules match drawTexturedScanline: the right end is clamped to clipRight and the left
        // end to 0, only when clipEnabled is set.
        if (super.viewport.clipEnabled) {
            // Example: clipRight=256 and endX=300 leave columns up to 255.
            if (endX > super.viewport.clipRight) {
                endX = super.viewport.clipRight;
            }
            if (startX < 0) {
                startX = 0;
            }
        }
        // Nothing is written for an empty or inverted span after clipping.
        if (startX < endX) {
            // First pixel's array index: the row offset plus the column.
            int index = rowOffset + startX;
            // The shade plane at startX. It carries 9 fractional bits from the triangle, so
            // brightness = shadeAcc >> 8 is twice the shade value.
            int shadeAcc = shade + shadeStep * startX;
            // length is at least 1 here; it decides how many blocks of eight and remainder pixels
            // are drawn.
            int length = endX - startX;
            // super.perspective selects the texel layout. When it is set, the array is read as 64
            // rows of 64 with coordinates in 1/64 texel and w reduced by 12 bits. Otherwise it is
            // read as 128 rows of 128 with coordinates in 1/128 texel and w reduced by 14 bits.
            if (super.perspective) {
                // The column is measured from viewport.originX, matching the row measured from
                // originY. uStep covers 8 columns, so uStep >> 3 is one column, and that shift
                // truncates.
                int column = startX - super.viewport.originX;
                int uAcc = u + (uStep >> 3) * column;
                int vAcc = v + column * (vStep >> 3);
                int wAcc = w + (wStep >> 3) * column;
                // depth is w with 12 fractional bits dropped. A zero depth would divide by zero,
                // so both coordinates become 0 instead.
                int depth = wAcc >> 12;
                int texU;
                int texV;
                // Example: uAcc=2,097,152 and depth 512 give texU=4096, which is then clamped to
                // 4032.
                if (depth != 0) {
                    texU = uAcc / depth;
                    texV = vAcc / depth;
                    // Only texU is clamped, to 0..4032, which keeps its column (texU >> 6) within
                    // 0..63. The row comes from texV through the 0xfc0 mask below.
                    if (texU < 0) {
                        texU = 0;
                    } else if (texU > 4032) {
                        texU = 4032;
                    }
                } else {
                    texU = 0;
                    texV = 0;
                }
                // The next sample is 8 columns ahead, so the full 8-column steps are added.
                int uNext = uAcc + uStep;
                int vNext = vAcc + vStep;
                int wNext = wAcc + wStep;
                // Dropped to whole depth units the same way as the start sample.
                int depthNext = wNext >> 12;
                int texUNext;
                int texVNext;
                // The zero-depth guard and the u clamp are the same as for the start sample.
                if (depthNext != 0) {
                    texUNext = uNext / depthNext;
                    texVNext = vNext / depthNext;
                    if (texUNext < 0) {
                        texUNext = 0;
                    } else if (texUNext > 4032) {
                        texUNext = 4032;
                    }
                } else {
                    texUNext = 0;
                    texVNext = 0;
                }
                // u sits above bit 20 and v in the low bits. (texCoord & 0xfc0) + (texCoord >>>
                // 26) is row (v >> 6) * 64 plus column u >> 6, never above 4095. Example:
                // texU=4032 and texV=128 give index 128 + 63 = 191.
                int texCoord = (texU << 20) + texV;
                // Each field steps one eighth of the way to the next sample per pixel. Example:
                // texU going from 0 to 512 adds (512 >> 3) << 20, one texel column (64 units) per
                // pixel.
                int texStep = (texVNext - texV >> 3) + (texUNext - texU >> 3 << 20);
                // Number of whole 8-pixel blocks; each block needs one pair of divisions.
                int blocks = length >> 3;
                // Shade change across one block of eight columns.
                int shadeStep8 = shadeStep << 3;
                // brightness stays fixed for all eight pixels of a block and is refreshed from
                // shadeAcc after each block.
                int brightness = shadeAcc >> 8;
                // Opaque textures write every texel. Otherwise a texel of exactly 0 leaves the
                // pixel unchanged.
                if (super.opaque) {
                    if (blocks > 0) {
                        do {
                            // The >>> 26 is unsigned, so the column field is always 0..63 whatever
                            // the sign of texCoord.
                            int texel0 = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            // Each channel is multiplied by brightness and divided by 256. Red and
                            // blue share one multiply under the 0xff00ff mask, green uses 0xff00,
                            // and the sum is shifted right by 8. Example: texel 0x204060 with
                            // brightness 128 gives 0x102030.
                            drawSolidPixel(pixels, index++, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            // Each pixel adds one texStep to the coordinate of the pixel before.
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0xfc0) + (coord1 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0xfc0) + (coord2 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0xfc0) + (coord3 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0xfc0) + (coord4 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0xfc0) + (coord5 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0xfc0) + (coord6 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0xfc0) + (coord7 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord8 = coord7 + texStep;
                            // At the end of the block, the former next sample becomes the start
                            // and a new sample 8 columns on is divided out. texCoord restarts from
                            // the exact start value, so rounding in texStep does not carry across
                            // blocks.
                            int prevU = texUNext;
                            int prevV = texVNext;
                            // One block's 8-column step moves the far sample ahead.
                            uNext += uStep;
                            vNext += vStep;
                            wNext += wStep;
                            // Same depth reduction, zero guard and u clamp as the first two
                            // samples.
                            int nextDepth = wNext >> 12;
                            if (nextDepth != 0) {
                                texUNext = uNext / nextDepth;
                                texVNext = vNext / nextDepth;
                                if (texUNext < 0) {
                                    texUNext = 0;
                                } else if (texUNext > 4032) {
                                    texUNext = 4032;
                                }
                            } else {
                                texUNext = 0;
                                texVNext = 0;
                            }
                            // Rebuilt from the divided values rather than from coord8, which
                            // discards the rounding of the last block.
                            texCoord = (prevU << 20) + prevV;
                            // The new step spreads the distance to the newly computed sample over
                            // the next eight pixels.
                            texStep = (texVNext - prevV >> 3) + (texUNext - prevU >> 3 << 20);
                            // Shade for the next block, eight columns on.
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // The tail of up to seven pixels continues with the last texCoord and texStep,
                    // without another division.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            // Same packed lookup and brightness scaling as inside the blocks.
                            int texel = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // Transparent texels are skipped, but index still advances, so later pixels
                    // stay in their columns.
                    if (blocks > 0) {
                        do {
                            int texel0 = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            // Only texel value 0 counts as transparent; every other value is
                            // scaled and written.
                            if (texel0 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            // Advances whether or not the pixel was written.
                            index++;
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0xfc0) + (coord1 >>> 26)];
                            if (texel1 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0xfc0) + (coord2 >>> 26)];
                            if (texel2 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0xfc0) + (coord3 >>> 26)];
                            if (texel3 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0xfc0) + (coord4 >>> 26)];
                            if (texel4 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0xfc0) + (coord5 >>> 26)];
                            if (texel5 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0xfc0) + (coord6 >>> 26)];
                            if (texel6 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0xfc0) + (coord7 >>> 26)];
                            if (texel7 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord8 = coord7 + texStep;
                            int prevU = texUNext;
                            int prevV = texVNext;
                            uNext += uStep;
                            vNext += vStep;
                            wNext += wStep;
                            int nextDepth = wNext >> 12;
                            if (nextDepth != 0) {
                                texUNext = uNext / nextDepth;
                                texVNext = vNext / nextDepth;
                                if (texUNext < 0) {
                                    texUNext = 0;
                                } else if (texUNext > 4032) {
                                    texUNext = 4032;
                                }
                            } else {
                                texUNext = 0;
                                texVNext = 0;
                            }
                            // Restarts the packed coordinate from the divided sample, as in the
                            // opaque path.
                            texCoord = (prevU << 20) + prevV;
                            texStep = (texVNext - prevV >> 3) + (texUNext - prevU >> 3 << 20);
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail of up to seven pixels, with transparent texels skipped.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            if (texel != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                }
            } else {
                // 128-wide layout. The column and start values are found as in the 64-wide path.
                int column = startX - super.viewport.originX;
                int uAcc = u + (uStep >> 3) * column;
                int vAcc = v + column * (vStep >> 3);
                int wAcc = w + (wStep >> 3) * column;
                // Drops 14 bits of w instead of 12, which makes the quotients four times larger
                // and matches the finer 1/128 texel units.
                int depth = wAcc >> 14;
                int texU;
                int texV;
                if (depth != 0) {
                    texU = uAcc / depth;
                    texV = vAcc / depth;
                    // Clamps texU to 0..16256 = 127 * 128, keeping the column (texU >> 7) within
                    // 0..127.
                    if (texU < 0) {
                        texU = 0;
                    } else if (texU > 16256) {
                        texU = 16256;
                    }
                } else {
                    texU = 0;
                    texV = 0;
                }
                // The next sample is 8 columns ahead, as in the 64-wide path.
                int uNext = uAcc + uStep;
                int vNext = vAcc + vStep;
                int wNext = wAcc + wStep;
                int depthNext = wNext >> 14;
                int texUNext;
                int texVNext;
                if (depthNext != 0) {
                    texUNext = uNext / depthNext;
                    texVNext = vNext / depthNext;
                    if (texUNext < 0) {
                        texUNext = 0;
                    } else if (texUNext > 16256) {
                        texUNext = 16256;
                    }
                } else {
                    texUNext = 0;
                    texVNext = 0;
                }
                // u sits above bit 18. (texCoord & 0x3f80) + (texCoord >>> 25) is row (v >> 7) *
                // 128 plus column u >> 7, never above 16383. Example: texU=256 and texV=384 give
                // row 3, column 2, index 386.
                int texCoord = (texU << 18) + texV;
                // Per-pixel step, one eighth of the distance to the next sample, with u placed at
                // bit 18.
                int texStep = (texVNext - texV >> 3) + (texUNext - texU >> 3 << 18);
                int blocks = length >> 3;
                int shadeStep8 = shadeStep << 3;
                int brightness = shadeAcc >> 8;
                // Opaque textures write every texel, as in the 64-wide path.
                if (super.opaque) {
                    if (blocks > 0) {
                        do {
                            // The unsigned >>> 25 keeps the column field within 0..127.
                            int texel0 = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0x3f80) + (coord1 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0x3f80) + (coord2 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0x3f80) + (coord3 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0x3f80) + (coord4 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0x3f80) + (coord5 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0x3f80) + (coord6 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0x3f80) + (coord7 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord8 = coord7 + texStep;
                            int prevU = texUNext;
                            int prevV = texVNext;
                            uNext += uStep;
                            vNext += vStep;
                            wNext += wStep;
                            int nextDepth = wNext >> 14;
                            if (nextDepth != 0) {
                                texUNext = uNext / nextDepth;
                                texVNext = vNext / nextDepth;
                                if (texUNext < 0) {
                                    texUNext = 0;
                                } else if (texUNext > 16256) {
                                    texUNext = 16256;
                                }
                            } else {
                                texUNext = 0;
                                texVNext = 0;
                            }
                            // Restarts the coordinate from the exact divided sample for the next
                            // block.
                            texCoord = (prevU << 18) + prevV;
                            texStep = (texVNext - prevV >> 3) + (texUNext - prevU >> 3 << 18);
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail of up to seven pixels without another division.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // Non-opaque path: texel 0 is skipped, and index advances anyway.
                    if (blocks > 0) {
                        do {
                            int texel0 = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            if (texel0 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0x3f80) + (coord1 >>> 25)];
                            if (texel1 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0x3f80) + (coord2 >>> 25)];
                            if (texel2 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0x3f80) + (coord3 >>> 25)];
                            if (texel3 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0x3f80) + (coord4 >>> 25)];
                            if (texel4 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0x3f80) + (coord5 >>> 25)];
                            if (texel5 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0x3f80) + (coord6 >>> 25)];
                            if (texel6 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0x3f80) + (coord7 >>> 25)];
                            if (texel7 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord8 = coord7 + texStep;
                            int prevU = texUNext;
                            int prevV = texVNext;
                            uNext += uStep;
                            vNext += vStep;
                            wNext += wStep;
                            int nextDepth = wNext >> 14;
                            if (nextDepth != 0) {
                                texUNext = uNext / nextDepth;
                                texVNext = vNext / nextDepth;
                                if (texUNext < 0) {
                                    texUNext = 0;
                                } else if (texUNext > 16256) {
                                    texUNext = 16256;
                                }
                            } else {
                                texUNext = 0;
                                texVNext = 0;
                            }
                            texCoord = (prevU << 18) + prevV;
                            texStep = (texVNext - prevV >> 3) + (texUNext - prevU >> 3 << 18);
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail pixels with the same transparency rule.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            if (texel != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                }
            }
        }
    }

    // Affine span: texture coordinates are divided by depth only at both ends and interpolated linearly.
    public void drawAffineSpan(int[] pixels, int[] texels, int unused1, int unused2, int rowOffset, int startX,
            int endX, int shade, int shadeStep, int u, int v, int w, int uStep, int vStep, int wStep) {
        // Clip rules match the other span methods: the right end goes to clipRight and the left
        // end to 0, only when clipEnabled is set.
        if (super.viewport.clipEnabled) {
            if (endX > super.viewport.clipRight) {
                endX = super.viewport.clipRight;
            }
            if (startX < 0) {
                startX = 0;
            }
        }
        // Empty or inverted spans write nothing, so length below is at least 1.
        if (startX < endX) {
            int index = rowOffset + startX;
            // Shade at startX, 9 fractional bits; brightness is shadeAcc >> 8.
            int shadeAcc = shade + shadeStep * startX;
            int length = endX - startX;
            // Same layout switch as drawPerspectiveSpan: a 64-wide layout with w >> 12, or a
            // 128-wide layout with w >> 14.
            if (super.perspective) {
                int column = startX - super.viewport.originX;
                // uStep, vStep and wStep are per-column here, because drawTexturedTriangleHq does
                // not scale them by 8, so no shift is applied.
                int uStart = u + uStep * column;
                int vStart = v + column * vStep;
                int wStart = w + column * wStep;
                // A zero depth gives coordinates 0 instead of dividing by zero.
                int depth = wStart >> 12;
                int texU;
                int texV;
                // Unlike drawPerspectiveSpan, neither end coordinate is clamped. The unsigned
                // shift still keeps the column within 0..63, so a u outside that range selects a
                // wrapped column.
                if (depth != 0) {
                    texU = uStart / depth;
                    texV = vStart / depth;
                } else {
                    texU = 0;
                    texV = 0;
                }
                // The end sample is taken length columns on, at endX itself.
                int uEnd = uStart + uStep * length;
                int vEnd = vStart + length * vStep;
                // Since + binds tighter than >>, this is (wStart + length * wStep) >> 12.
                int depthEnd = wStart + length * wStep >> 12;
                int texUEnd;
                int texVEnd;
                // Zero end depth also falls back to coordinates 0.
                if (depthEnd != 0) {
                    texUEnd = uEnd / depthEnd;
                    texVEnd = vEnd / depthEnd;
                } else {
                    texUEnd = 0;
                    texVEnd = 0;
                }
                // Same packing as drawPerspectiveSpan: u above bit 20, v in the low bits.
                int texCoord = (texU << 20) + texV;
                // The end-to-end change is spread evenly over length pixels, truncating toward
                // zero. Example: texU going from 0 to 100 over 8 pixels steps 12, reaching 84 at
                // the last pixel.
                int texStep = (texVEnd - texV) / length + ((texUEnd - texU) / length << 20);
                // Blocks of eight only batch the writes and the shade refresh; no division happens
                // between blocks.
                int blocks = length >> 3;
                int shadeStep8 = shadeStep << 3;
                int brightness = shadeAcc >> 8;
                // Opaque textures write every texel; otherwise texel 0 is skipped.
                if (super.opaque) {
                    if (blocks > 0) {
                        do {
                            // The index never exceeds 4095, because the mask and the unsigned
                            // shift bound both fields.
                            int texel0 = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0xfc0) + (coord1 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0xfc0) + (coord2 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0xfc0) + (coord3 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0xfc0) + (coord4 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0xfc0) + (coord5 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0xfc0) + (coord6 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0xfc0) + (coord7 >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            // texCoord just keeps adding texStep across blocks; only brightness is
                            // refreshed every eight pixels.
                            texCoord = coord7 + texStep;
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail of up to seven pixels, continuing the same linear walk.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            drawSolidPixel(pixels, index++, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // Transparent texels are skipped; index still moves one column per pixel.
                    if (blocks > 0) {
                        do {
                            int texel0 = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            if (texel0 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0xfc0) + (coord1 >>> 26)];
                            if (texel1 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0xfc0) + (coord2 >>> 26)];
                            if (texel2 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0xfc0) + (coord3 >>> 26)];
                            if (texel3 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0xfc0) + (coord4 >>> 26)];
                            if (texel4 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0xfc0) + (coord5 >>> 26)];
                            if (texel5 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0xfc0) + (coord6 >>> 26)];
                            if (texel6 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0xfc0) + (coord7 >>> 26)];
                            if (texel7 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            // Continues the linear walk into the next block.
                            texCoord = coord7 + texStep;
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail pixels with the same transparency rule.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0xfc0) + (texCoord >>> 26)];
                            if (texel != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                }
            } else {
                // 128-wide layout: the same steps, with w reduced by 14 bits and u packed at bit
                // 18.
                int column = startX - super.viewport.originX;
                int uStart = u + uStep * column;
                int vStart = v + column * vStep;
                int wStart = w + column * wStep;
                // Four times the depth resolution of the 64-wide path, matching the 1/128 texel
                // units.
                int depth = wStart >> 14;
                int texU;
                int texV;
                if (depth != 0) {
                    texU = uStart / depth;
                    texV = vStart / depth;
                } else {
                    texU = 0;
                    texV = 0;
                }
                // End sample at endX, as in the 64-wide path.
                int uEnd = uStart + uStep * length;
                int vEnd = vStart + length * vStep;
                int depthEnd = wStart + length * wStep >> 14;
                int texUEnd;
                int texVEnd;
                if (depthEnd != 0) {
                    texUEnd = uEnd / depthEnd;
                    texVEnd = vEnd / depthEnd;
                } else {
                    texUEnd = 0;
                    texVEnd = 0;
                }
                // Index (texCoord & 0x3f80) + (texCoord >>> 25) stays within 0..16383.
                int texCoord = (texU << 18) + texV;
                // Even split over length pixels; example: a v change of 640 over 10 pixels steps
                // 64 per pixel.
                int texStep = (texVEnd - texV) / length + ((texUEnd - texU) / length << 18);
                int blocks = length >> 3;
                int shadeStep8 = shadeStep << 3;
                int brightness = shadeAcc >> 8;
                // Opaque textures write every texel; otherwise texel 0 is skipped.
                if (super.opaque) {
                    if (blocks > 0) {
                        do {
                            // Row from bits 7..13 and column from the top 7 bits of texCoord.
                            int texel0 = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0x3f80) + (coord1 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0x3f80) + (coord2 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0x3f80) + (coord3 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0x3f80) + (coord4 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0x3f80) + (coord5 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0x3f80) + (coord6 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0x3f80) + (coord7 >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            // No division between blocks; brightness is refreshed every eight
                            // pixels.
                            texCoord = coord7 + texStep;
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Up to seven remaining pixels follow the same linear step.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            drawSolidPixel(pixels, index++, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                    + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // Texel 0 leaves the pixel unchanged, and index still advances.
                    if (blocks > 0) {
                        do {
                            int texel0 = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            if (texel0 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel0 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel0 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord1 = texCoord + texStep;
                            int texel1 = texels[(coord1 & 0x3f80) + (coord1 >>> 25)];
                            if (texel1 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel1 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel1 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord2 = coord1 + texStep;
                            int texel2 = texels[(coord2 & 0x3f80) + (coord2 >>> 25)];
                            if (texel2 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel2 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel2 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord3 = coord2 + texStep;
                            int texel3 = texels[(coord3 & 0x3f80) + (coord3 >>> 25)];
                            if (texel3 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel3 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel3 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord4 = coord3 + texStep;
                            int texel4 = texels[(coord4 & 0x3f80) + (coord4 >>> 25)];
                            if (texel4 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel4 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel4 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord5 = coord4 + texStep;
                            int texel5 = texels[(coord5 & 0x3f80) + (coord5 >>> 25)];
                            if (texel5 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel5 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel5 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord6 = coord5 + texStep;
                            int texel6 = texels[(coord6 & 0x3f80) + (coord6 >>> 25)];
                            if (texel6 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel6 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel6 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            int coord7 = coord6 + texStep;
                            int texel7 = texels[(coord7 & 0x3f80) + (coord7 >>> 25)];
                            if (texel7 != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel7 & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel7 & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            texCoord = coord7 + texStep;
                            shadeAcc += shadeStep8;
                            brightness = shadeAcc >> 8;
                        } while (--blocks > 0);
                    }
                    // Tail pixels with texel 0 skipped.
                    int remaining = endX - startX & 7;
                    if (remaining > 0) {
                        do {
                            int texel = texels[(texCoord & 0x3f80) + (texCoord >>> 25)];
                            if (texel != 0) {
                                drawSolidPixel(pixels, index, (brightness * (texel & 0xff00ff) & ~0xff00ff)
                                        + (brightness * (texel & 0xff00) & 0xff0000) >> 8, 255);
                            }
                            index++;
                            texCoord += texStep;
                        } while (--remaining > 0);
                    }
                }
            }
        }
    }
}
