package com.minevan.bubbles.devil.demon.wallpapers;

/**
 * Receives the position of a tapped photo.
 */
public interface PositionClickListener {

    void onPhotoSelected(int position);
}
