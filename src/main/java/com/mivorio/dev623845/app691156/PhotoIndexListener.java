/*
 * A callback with one method, which takes the tapped thumbnail's position in the index.
 */
package com.mivorio.dev623845.app691156;

/**
 * Told by the photo index when a thumbnail is tapped.
 */
public interface PhotoIndexListener {
    void openPhotoDetail(int position);
}
