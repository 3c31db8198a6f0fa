/*
 * Tests the screen that shows the user's QR code. For a known user the image loads, and saving
 * writes ConcernMe.jpg to the public DCIM directory; ZXing decodes the saved file back to a link
 * ending in the stored user ID. For a user unknown to the server, no image appears and a
 * save-failure toast is shown. PersonalCenterTestSupport creates the user, opens the personal
 * centre and follows its entry, while the StubServer is started before and stopped after each
 * test.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConcernMe_ActivityTest {

	@Before
	public void up() {
		StubServer.start();
	}

	@After
	public void down() {
		// Stopping the server after each test keeps users from one test out of the next.
		StubServer.stop();
	}

	@Test
	public void codeIsShownAndSaved() throws Exception {
		PersonalCenterTestSupport.user("stu7", "26", "小明");
		PersonalCenterTestSupport.entry(PersonalCenterTestSupport.me("stu7"), "关注我");
		// The screen is built from the intent the personal centre's entry started, as the app
		// would open it.
		ConcernMe_Activity c = Robolectric.buildActivity(ConcernMe_Activity.class, PersonalCenterTestSupport.started()).setup().get();
		ImageView code = c.findViewById(R.id.qr_code_iv);
		PersonalCenterTestSupport.waitFor(() -> code.getDrawable() != null);

		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ConcernMe.jpg");
		c.findViewById(R.id.saveimage_bt).performClick();
		// The toast names the full directory, so the expected text is built from the saved file's
		// parent.
		PersonalCenterTestSupport.waitFor(() -> ("已保存到\n" + saved.getParent() + "/ConcernMe.jpg").equals(PersonalCenterTestSupport.toast()));
		BufferedImage img = ImageIO.read(saved);
		// The saved JPEG's pixels are copied into an ARGB array, which is the input
		// RGBLuminanceSource takes.
		int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)));
		// The decoded text must match the link exactly, including the user ID read from the
		// preferences.
		assertEquals("http://qr.example/TengxunImg.aspx?userid=" + SharedPreferencesUtil.GetUserID(), new QRCodeReader().decode(bits).getText());
	}

	@Test
	public void unknownUserGetsNoCode() throws Exception {
		// After fresh(), a login is stored under ID 99, for which no account was registered in
		// this test.
		PersonalCenterTestSupport.fresh();
		SharedPreferencesUtil.saveUserDataToPreferences("99", "nobody", "secret1", "无名", 26);
		// The screen is built with no intent; its request for the code fails, it shows the failure
		// toast and sets no image.
		ConcernMe_Activity c = Robolectric.buildActivity(ConcernMe_Activity.class).setup().get();
		PersonalCenterTestSupport.waitFor(() -> "保存二维码失败,请重新保存。".equals(PersonalCenterTestSupport.toast()));
		assertNull(((ImageView) c.findViewById(R.id.qr_code_iv)).getDrawable());
	}
}
