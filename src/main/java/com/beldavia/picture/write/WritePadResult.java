package com.beldavia.picture.write;

/**
 * Receives the handwriting pad's picture: the path of the PNG it was saved to.
 */
public interface WritePadResult {
    void onWritePadResult(String imagePath);
}
