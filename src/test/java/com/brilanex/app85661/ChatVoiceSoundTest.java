/*
 * Drives the chat input kit, voice recording, the recording-level picture and sound playback
 * through the page's action helper. It then checks what reaches the page's script, the view tree
 * and the static players; idle() runs posted UI work before each result is read.
 */
package com.brilanex.app85661;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.widget.RelativeLayout;

import com.brilanex.mqq.CodingoneActivity;
import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.CodingoneWebView;
import com.brilanex.mqq.Tool;
import com.brilanex.mqq.VoiceRecordPic;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatVoiceSoundTest extends AppTest {
	@Test
	public void theChatKitSendsTextToItsPageAndAOneSendKitCloses() {
		start();
		helper.openChatKit(1, 0, "说点什么", 2, "发送");
		idle();
		CodingoneWebView kit = a.chat_tool_cdwebview;
		assertEquals("file:///android_asset/MSGSEND/textin_1.html", kit.mainurl);
		// The kit sits 47 scaled pixels above the bottom; on a 1920-pixel display at scale 3 its
		// top margin is 1920 - 141 = 1779.
		assertEquals(a.DISPLAY_HEIGHT - (int) (47 * CodingoneActivity.DISPLAY_SCALE), ((RelativeLayout.LayoutParams) kit.getLayoutParams()).topMargin);
		// The kit's settings reach it through cdo_chatkitprop as the fourth, fifth and third
		// arguments joined by @_CDO_@ and Base64-encoded.
		helper(kit).flush("cdo_chatkitprop", "p");
		assertEquals("CodingOne.fireMessage('p','" + Base64.encodeToString("2@_CDO_@发送@_CDO_@说点什么".getBytes(), Base64.NO_WRAP) + "')", js(kit));
		helper(kit).sendChatRes("你好", "");
		String res = js(page);
		assertTrue(res, res.startsWith("CodingOne.fireChatRes({") && res.contains("\"typ\":\"text\"") && res.contains("\"data\":\"你好\""));
		// This kit stays attached after a send, while the kit opened next, with other arguments,
		// is detached and its field cleared after one send.
		assertEquals(a.root, kit.getParent());

		helper.openChatKit(1, 1, "", 1, "发送");
		idle();
		kit = a.chat_tool_cdwebview;
		assertEquals("file:///android_asset/MSGSEND/textin_11.html", kit.mainurl);
		helper(kit).sendChatRes("再见", "");
		idle();
		assertNull(kit.getParent());
		assertNull(a.chat_tool_cdwebview);
	}

	@Test
	public void aVoiceMessageGoesToTheKitsPageOrToThePage() throws Exception {
		start();
		helper.openChatKit(1, 1, "", 1, "发送");
		idle();
		CodingoneWebView kit = a.chat_tool_cdwebview;
		// Recording adds two views to the main layout and stopping removes both, so counts are
		// compared with the count before recording.
		int views = a.mainroot.getChildCount();
		helper(kit).recordVoice(1);
		assertEquals(views + 2, a.mainroot.getChildCount());
		// Lets the recording run briefly before it is stopped.
		Thread.sleep(100);
		helper(kit).stopRecordVoice(1);
		idle();
		assertEquals(views, a.mainroot.getChildCount());
		assertTrue(Tool.FileExists(CodingoneActivity.base_href + "tempvoice.mp3"));
		// A recording from the kit lands in tempvoice.mp3, reaches the page as a voice chat result
		// and closes the kit.
		assertTrue(js(page).startsWith("CodingOne.fireChatRes({typ:'voice','data':'"));
		assertNull(kit.getParent());

		helper.recordVoice(0);
		// Stopping with -1 sends nothing to the page; stopping with 0 fires fireRecordVoice and
		// clears the static recorder.
		helper.stopRecordVoice(-1);
		assertFalse(js(page).startsWith("CodingOne.fireRecordVoice"));
		helper.recordVoice(0);
		helper.stopRecordVoice(0);
		assertTrue(js(page).startsWith("CodingOne.fireRecordVoice('"));
		assertNull(CodingoneMain.mediarecord);
	}

	@Test
	public void theLevelPictureFollowsTheLevel() {
		start();
		VoiceRecordPic pic = new VoiceRecordPic(a);
		pic.init();
		// Level and expected frame: 300 gives frame 1, 500 gives frame 5, and 740 and above give
		// the last frame, 14.
		int[][] levels = { { 300, 1 }, { 500, 5 }, { 740, 14 }, { 750, 14 }, { 900, 14 } };
		for (int[] l : levels) {
			pic.setFB(l[0]);
			idle();
			Bitmap b = ((BitmapDrawable) pic.htimgview.getDrawable()).getBitmap();
			// frame n is green from row 56 - 4n down, transparent above
			assertEquals(l[0] + "", Color.rgb(60, 200, 90), b.getPixel(1, 56 - 4 * l[1]));
			// Frame 14 is green from row 0, so no row above it exists; for 500 (frame 5) row 36 is
			// green and row 35 transparent.
			if (l[1] < 14) {
				assertEquals(l[0] + "", Color.TRANSPARENT, b.getPixel(1, 55 - 4 * l[1]));
			}
		}
	}

	@Test
	public void soundsPlayFromTheNetworkOrTheDataFolderAndStop() {
		start();
		// The shadow player must have media info registered for a source before it can prepare and
		// start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sound.example/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		helper.playSound("http://sound.example/a.mp3", 1);
		MediaPlayer first = CodingoneMain.mp3MediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		assertTrue(first.isLooping());
		String local = CodingoneActivity.base_href + "snd/b.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1000, 0));
		helper.playSound("snd/b.mp3", 0);
		// Playing another sound ends the first player, and a relative path is resolved under
		// base_href.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(DataSource.toDataSource(local), shadowOf(CodingoneMain.mp3MediaPlayer).getDataSource());
		helper.stopSound();
		assertNull(CodingoneMain.mp3MediaPlayer);
	}
}
