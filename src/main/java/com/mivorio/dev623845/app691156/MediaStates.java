/*
 * Holds the enum of playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev623845.app691156;

public final class MediaStates {
	enum PlaybackState {
		Stopped,
		Preparing,
		Playing,
		Paused;
	}
}
