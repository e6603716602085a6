// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API
// (a jar that no Maven registry serves). Only the members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	void pause();

	void release();

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}
}
