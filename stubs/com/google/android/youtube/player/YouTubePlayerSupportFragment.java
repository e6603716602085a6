// Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment of the YouTube
// Android Player API (a jar that no Maven registry serves). Only the members the app calls.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// The stand-in has no player service, so initialisation always fails.
		listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
	}
}
