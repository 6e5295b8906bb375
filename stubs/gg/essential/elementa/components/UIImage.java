package gg.essential.elementa.components;

import gg.essential.elementa.UIComponent;

import java.awt.image.BufferedImage;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Elementa's image component: holds an image that may still be loading. */
public class UIImage extends UIComponent {
    private final CompletableFuture<BufferedImage> imageFuture;

    public UIImage(CompletableFuture<BufferedImage> imageFuture) {
        this.imageFuture = imageFuture;
    }

    /** Waits for the image. */
    public BufferedImage getImage() {
        return imageFuture.join();
    }
}
