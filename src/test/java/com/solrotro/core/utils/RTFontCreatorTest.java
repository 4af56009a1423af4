/*
 * Checks that a text mould is an 8-byte header, width then height as native-order ints, followed
 * by one byte per pixel. It checks that these sizes match the creator's pixel length for the same
 * text and size, and that a second call at another size is measured at that size. Native graphics
 * mode has Robolectric draw real glyphs, so the mask holds both inked and blank bytes.
 */
package com.solrotro.core.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTFontCreatorTest {

    @Test
    public void textBecomesASizeHeaderAndItsAlphaMask() {
        RTFontCreator creator = new RTFontCreator();
        byte[] mould = creator.getTextMouldPixels("AB", 15f);

        ByteBuffer header = ByteBuffer.wrap(mould).order(ByteOrder.nativeOrder());
        int width = header.getInt();
        int height = header.getInt();
        assertArrayEquals(creator.getTextPixelLength("AB", 15f), new int[]{width, height});
        assertTrue(width > 0 && height > 0);
        // The body is one byte per pixel after the 8 header bytes; a 20 by 10 mould, for example,
        // would be 208 bytes long.
        assertEquals(8 + width * height, mould.length);
        int inked = 0;
        for (int i = 8; i < mould.length; i++) {
            if (mould[i] != 0) {
                inked++;
            }
        }
        // At least one pixel but not every pixel is inked, so the bytes carry the text's shape
        // rather than a blank or filled box.
        assertTrue(inked > 0 && inked < width * height);

        // A later call with another size makes its mould at that size.
        header = ByteBuffer.wrap(creator.getTextMouldPixels("AB", 30f)).order(ByteOrder.nativeOrder());
        assertArrayEquals(creator.getTextPixelLength("AB", 30f), new int[]{header.getInt(), header.getInt()});
    }
}
