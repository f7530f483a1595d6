package com.brilavia.sticker;

public class FutureStudioAppModule extends com.bumptech.glide.d.a_2 {
}
