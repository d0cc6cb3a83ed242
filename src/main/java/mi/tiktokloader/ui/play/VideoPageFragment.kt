/*
 * Shows one downloaded video as a page. The index in its arguments picks an entry from
 * VideoDataHolder's list. onViewCreated puts a new ExoPlayer on the layout's PlayerView, then
 * loads that entry's local file into it, with a cover image shown until playback starts. Lifecycle
 * callbacks drive the player: onResume plays, onPause pauses and onDestroyView releases it, and
 * the activity also calls the pause and resume methods directly when the page changes. The toolbar
 * title takes the video's name, and the toolbar's visibility follows the player controller's.
 */
package mi.tiktokloader.ui.play

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import bility.red.downloader.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import mi.tiktokloader.BaseToolbarActivity
import mi.tiktokloader.ViewIds
import mi.tiktokloader.db.model.DownloadInfo
import mi.tiktokloader.utils.ImageLoader

class VideoPageFragment : Fragment() {
    /**
     * Index into VideoDataHolder's list; it stays 0 when no arguments were set.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads this file's private PARAM_POSITION key, which is separate from the activity's
        // intent-extra key of the same constant name.
        arguments?.let { position = it.getInt(PARAM_POSITION) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_play, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView(), so the PlayerView can still be found through view and
        // its player stopped and released.
        releasePlayer()
        super.onDestroyView()
    }

    override fun onPause() {
        pausePlayback()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initPlayer must run first, because bindVideo reads playerView.player to set the media
        // and would load nothing into a null player.
        initPlayer()
        bindVideo()
    }

    private fun bindVideo() {
        val videos = VideoDataHolder.getInstance().videos
        // An index past the end, for example position 5 in a 5-item list, returns here with
        // nothing bound; initPlayer created no player in that case either.
        val info: DownloadInfo = videos.getOrNull(position)?: return
        val iconView = requireView().findViewById<ImageView>(ViewIds.cover)
        iconView.visibility = View.VISIBLE
        ImageLoader.loadImage(context as AppCompatActivity, iconView, info.localPath)
        val playerView = requireView().findViewById<PlayerView>(ViewIds.playerView)
        if (playerView != null) {
            // Build the media item.
            val mediaItem: MediaItem = MediaItem.fromUri(info.localPath)
            val player = playerView.player
            player?.setMediaItem(mediaItem)
            player?.prepare()
            player?.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(playWhenReady: Boolean) {
                    // The parameter reports whether playback is running. On the first true the
                    // cover is hidden, and nothing here shows it again.
                    if (playWhenReady) {
                        requireView().findViewById<ImageView>(ViewIds.cover).visibility = View.GONE
                    }
                }
            })
            // Showing or hiding the playback controls shows or hides the activity's toolbar to
            // match.
            playerView.setControllerVisibilityListener { visibility ->
                onControllerVisibilityChanged(this@VideoPageFragment, visibility)
            }
        }
        val hostActivity = activity
        val toolBar =
            if (hostActivity is BaseToolbarActivity) hostActivity.toolbar else null
        // The title is set only when the host is a BaseToolbarActivity; any other host leaves it
        // untouched.
        toolBar?.title = info.name
    }



    private fun initPlayer() {
        // Uses the same bound as bindVideo: with position >= list size the PlayerView gets no
        // player, and the pause, resume and release methods below then do nothing.
        if (VideoDataHolder.getInstance().videos.size <= position) return
        val playerView = requireView().findViewById<PlayerView>(ViewIds.playerView)
        playerView.player = SimpleExoPlayer.Builder(requireContext()).build()
    }

    fun pausePlayback() {
        val playerView = view?.findViewById<PlayerView>(ViewIds.playerView)
        var player = playerView?.player
        // Pausing only a running player leaves an idle or already paused one alone.
        if (player?.isPlaying == true) {
            player.pause()
        }
    }

    fun resumePlayback() {
        val playerView = view?.findViewById<PlayerView>(ViewIds.playerView)
        var player = playerView?.player
        // A null player makes this comparison false, so a page without a player does nothing; any
        // player that is not playing gets play().
        if (player?.isPlaying == false) {
            player.play()
        }
    }

    fun releasePlayer() {
        val playerView = view?.findViewById<PlayerView>(ViewIds.playerView)
        var player = playerView?.player
        if (player != null) {
            player.stop()
            player.release()
        }
    }

    companion object {
        /**
         * The position travels in the arguments bundle so it is still there when the framework
         * recreates the fragment.
         */
        fun newInstance(position: Int): VideoPageFragment {
            val args = Bundle()
            args.putInt(PARAM_POSITION, position)
            val fragment = VideoPageFragment()
            fragment.arguments = args
            return fragment
        }

        private fun onControllerVisibilityChanged(
            fragment: VideoPageFragment,
            visibility: Int
        ) {
            val activity = fragment.activity
            val toolBar =
                if (activity is BaseToolbarActivity) activity.toolbar else null
            toolBar?.visibility = visibility
        }
    }
}

private const val PARAM_POSITION = "position"
