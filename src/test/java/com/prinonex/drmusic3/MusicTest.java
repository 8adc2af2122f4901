/*
 * Tests the audio player and the music list, with three shadows that make Robolectric act more
 * like a phone. Audio is written at real pace, unreadable paths fail to open, and only raw PCM can
 * be decoded. Before each test, both demo WAV resources are registered with the shadow extractor
 * as raw PCM tracks, so AudioPlayer and the main screen can play them. Player tests record state
 * and duration events through a listener. Screen tests go through AppTest's connect, click and
 * runFor helpers and check titles, times and the commands sent to the device.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.prinonex.drmusic3.Audio.AudioPlayer;
import com.prinonex.drmusic3.Audio.OnAudioPlayerEventListener;
import com.prinonex.drmusic3.Data.MediaData;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The music list, playback and the music-sync levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicTest.PacedAudioTrack.class, MusicTest.FileExtractor.class, MusicTest.RawDecoder.class})
public class MusicTest extends AppTest {

	/** Hands the demo songs' PCM (their WAV data) to Robolectric's MediaExtractor. */
	@Before
	public void demoSongs() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		for (String name : new String[] {"demosong", "demosong2"}) {
			InputStream in = context.getResources().openRawResource(
					context.getResources().getIdentifier(name, "raw", context.getPackageName()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// WAV header fields are little-endian, hence the byte order set before reading them.
			ByteBuffer wav = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
			// Standard 44-byte WAV header: channel count at offset 22, sample rate at 24, data
			// size at 40, and PCM from offset 44.
			int channels = wav.getShort(22), rate = wav.getInt(24), size = wav.getInt(40);
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels);
			// Microseconds from 16-bit samples: bytes × 1000000 / (rate × channels × 2). For
			// example, 96000 bytes of mono at 16000 Hz give 3000000. The long literal keeps the
			// product from overflowing int.
			format.setLong(MediaFormat.KEY_DURATION, size * 1000000L / (rate * channels * 2));
			byte[] pcm = new byte[size];
			wav.position(44);
			wav.get(pcm);
			// The track is keyed by the same android.resource URI the player test passes to
			// setDataSource, so only that exact source finds it.
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(context,
					Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name)), format, pcm);
		}
	}

	/** Robolectric's AudioTrack takes PCM at once: this one takes it at the demo songs' pace. */
	@Implements(AudioTrack.class)
	public static class PacedAudioTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
			try {
				// Sleeps size / 32 milliseconds, which is 32000 bytes per second of sound, so a
				// write takes about as long as the audio it carries.
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the thread that stops playback still sees the
				// interruption.
				Thread.currentThread().interrupt();
			}
			return super.native_write_byte(data, offset, size, format, blocking);
		}
	}

	/** As on a phone, a file that is not there can't be opened. */
	@Implements(MediaExtractor.class)
	public static class FileExtractor extends ShadowMediaExtractor {
		@Implementation
		protected void setDataSource(String path) {
			// A path the test JVM cannot read throws IOException before the shadow looks anything
			// up, so the player's open-failure path runs.
			if (!new File(path).canRead())
				MusicTest.<RuntimeException>raise(new IOException(path));
			super.setDataSource(path);
		}
	}

	/** Only raw PCM has a decoder here. */
	@Implements(MediaCodec.class)
	public static class RawDecoder extends ShadowMediaCodec {
		@Implementation
		protected void __constructor__(String type, boolean nameIsType, boolean encoder) {
			// Any MIME type other than raw audio fails when the codec is built. The
			// "audio/x-unknown" song can therefore be opened and timed, but not decoded.
			if (!MediaFormat.MIMETYPE_AUDIO_RAW.equals(type))
				MusicTest.<RuntimeException>raise(new IOException(type));
			super.__constructor__(type, nameIsType, encoder);
		}
	}

	/** Throws the phone's IOException from a shadow method that can't declare it. */
	@SuppressWarnings("unchecked")
	static <E extends Throwable> void raise(Throwable e) throws E {
		// The cast to E, inferred as RuntimeException at each call, is erased, so the checked
		// IOException itself is thrown from a method that doesn't declare it.
		throw (E) e;
	}

	/** A one-second song of the given type and channels in a real file. */
	static String song(String mime, int channels) throws IOException {
		// The file only needs to exist and be readable for FileExtractor. The samples come from
		// the shadow track keyed by its path.
		File file = File.createTempFile("song", ".wav");
		MediaFormat format = MediaFormat.createAudioFormat(mime, 8000, channels);
		format.setLong(MediaFormat.KEY_DURATION, 1000000L);
		// 16000 bytes per channel is one second of 16-bit audio at 8000 Hz, which matches the
		// one-second duration.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[16000 * channels]);
		return file.getPath();
	}

	/** Records the player's durations and states in events and its music-sync levels in levels. */
	static void listen(AudioPlayer player, List<Object> events, List<String> levels) {
		// Current-time ticks are left out so the event list stays the same from run to run.
		player.setOnAudioPlayerInterface(new OnAudioPlayerEventListener() {
			public void onAudioPlayerDuration(int time) { events.add("duration " + time); }
			public void onAudioPlayerCurrentTime(int time) { }
			public void onAudioPlayerChangeState(Object state) { events.add(state); }
			public void onAudioPlayerMusicSyncLevel(String value) { levels.add(value); }
		});
	}

	List<Object> play(AudioPlayer player, String path) throws Exception {
		List<Object> events = new ArrayList<>();
		listen(player, events, new ArrayList<>());
		player.setDataSource(MediaData.AUDIO, path);
		player.play();
		// 1.5 seconds is enough for a one-second song to finish or fail, so the events are
		// complete when returned.
		waitSeconds(1.5);
		return events;
	}

	@Test
	public void playerEndsOnAFileItCannotReadOrDecodeAndPlaysMonoAsMono() throws Exception {
		AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
		// A missing path reports no duration and never reaches Playing, yet still ends Stopped
		// then Released.
		assertEquals(List.of(AudioPlayer.State.Prepare, AudioPlayer.State.Stopped, AudioPlayer.State.Released),
				play(player, "/music/missing.mp3"));
		// An undecodable type opens and reports its one-second duration, then stops before
		// Playing.
		assertEquals(List.of(AudioPlayer.State.Prepare, "duration 1", AudioPlayer.State.Stopped,
				AudioPlayer.State.Released), play(player, song("audio/x-unknown", 2)));

		List<Integer> channels = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> channels.add(track.getChannelCount()));
		// Index 4 follows Prepare, duration, Playing and Stopped, so a full play of the mono song
		// ends Released there.
		assertEquals(AudioPlayer.State.Released, play(player, song(MediaFormat.MIMETYPE_AUDIO_RAW, 1)).get(4));
		// The first AudioTrack written to has one channel, so a mono song is not played as stereo.
		assertEquals(1, (int) channels.get(0));
	}

	@Test
	public void playerPlaysToTheEndOrStopsAndReportsLevels() throws Exception {
		List<Object> events = new ArrayList<>();
		List<String> levels = new ArrayList<>();
		AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
		listen(player, events, levels);
		player.setDataSource(MediaData.DEMO, "android.resource://com.prinonex.drmusic3/raw/demosong");
		player.play();
		// 3.5 seconds covers the three-second demo so it plays to its end.
		waitSeconds(3.5);
		assertEquals(List.of(AudioPlayer.State.Prepare, "duration 3", AudioPlayer.State.Playing,
				AudioPlayer.State.Stopped, AudioPlayer.State.Released), events);
		assertTrue(player.isCompleteAudioPlay());
		// More than 40 levels in about three seconds. RulesTest shows each level is the average of
		// four readings.
		assertTrue(levels.size() > 40);
		assertEquals("51", levels.get(0));

		events.clear();
		// The same player is played again after Released, and it starts over from Prepare.
		player.play();
		waitSeconds(1);
		player.stop();
		waitSeconds(0.5);
		assertEquals(List.of(AudioPlayer.State.Prepare, "duration 3", AudioPlayer.State.Playing,
				AudioPlayer.State.Stopped, AudioPlayer.State.Released), events);
		// Stopped by stop() before the end, the play does not count as complete, though the events
		// match a full play.
		assertFalse(player.isCompleteAudioPlay());
	}

	@Test
	public void musicListPlaysPausesSkipsHeadersAndGoesOn() throws Exception {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.ib_music_list);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Four rows: the demo header, the two demos and the saved-media header. No phone songs
		// were added, unlike StartTest's list.
		assertEquals(4, list.getListView().getAdapter().getCount());
		pick(list, 2);
		assertEquals(main.getString(R.string.demo_2), text(R.id.tv_music_title));
		runFor(1);
		// The three-second duration is shown as "00:03" and is also the seek bar's max, so the bar
		// counts whole seconds.
		assertEquals("00:03", text(R.id.tv_duration));
		assertEquals(3, ((SeekBar) main.findViewById(R.id.seekBar)).getMax());

		// The first play tap stops any running operation with "CP ". Half a second later the
		// second tap pauses it and ends with "L00".
		click(R.id.ib_play);
		assertEquals("CP ", device.commands().get(device.commands().size() - 1));
		waitSeconds(0.5);
		click(R.id.ib_play);
		assertEquals("L00", device.commands().get(device.commands().size() - 1));
		// Forward from the last demo passes the headers and comes round to the first demo.
		click(R.id.ib_forward);
		runFor(1);
		assertEquals(main.getString(R.string.demo_1), text(R.id.tv_music_title));
		click(R.id.ib_forward);
		runFor(1);
		// After forward to the second demo, rewind goes back to the first.
		click(R.id.ib_rewind);
		runFor(1);
		assertEquals(main.getString(R.string.demo_1), text(R.id.tv_music_title));
		// Left to play, the three-second first demo ends and the list goes on to the second.
		runFor(3);
		assertEquals(main.getString(R.string.demo_2), text(R.id.tv_music_title));
	}

	@Test
	public void playingSongSendsItsSoundLevel() throws Exception {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.ib_play);
		runFor(2);
		// More than ten music-sync values in two seconds of play.
		assertTrue(device.musicSync().size() > 10);
		// Levels reach the device with a trailing space, like the other commands.
		assertEquals("51 ", device.musicSync().get(0));
	}

	@Test
	public void songThatCannotBeReadStopsTheOperation() throws Exception {
		// Adds media-store songs whose paths don't exist on disk. Row 4 is the one phone song in
		// the list, so FileExtractor refuses to open it.
		StartTest.phoneSongs();
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.ib_music_list);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 4);
		runFor(1);
		// The failed open must stop the operation with "CP " and put back the play icon.
		assertEquals("CP ", device.commands().get(device.commands().size() - 1));
		assertEquals(R.drawable.bt_play_selector,
				shadowOf(((ImageButton) main.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId());
	}
}
