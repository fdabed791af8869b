/*
 * Carries one frame: a direct byte buffer plus its width, height and payload size.
 */
package com.dallatro.visualrecognition.inference;

import java.nio.ByteBuffer;

public class ImageBuffer {
    public int width = 0, height = 0, dataSize = 0;
    public ByteBuffer data = null;
}
