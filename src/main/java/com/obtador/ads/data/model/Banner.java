package com.obtador.ads.data.model;

import java.io.Serializable;

/** A banner creative: an image or HTML, with its size. */
public final class Banner implements Serializable {
    public String imageUrl;
    public String html;
    public int width;
    public int height;
}
