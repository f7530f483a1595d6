package com.brilavia.sticker;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's image decoder lacks SDK 35's native nCreate for a file descriptor, which ImageView.setImageURI
 * reaches for a content URI (the tray icon): this decodes the file as a stream, as the decoder's other sources do.
 */
@Implements(ImageDecoder.class)
public class ShadowContentImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
    }
}
