/*
 * Tests the work report form. It sends text with the device's location, and sends a camera photo
 * that the app shrinks to half and turns upright before upload. It refuses incomplete reports, and
 * picks recipients from a searchable list. Tests that need a location call giveFix before opening
 * the form and wait for its location toast. MediaProvider lets the capture intent start, and
 * takePhoto writes a JPEG with an EXIF orientation at the path the app saved, then returns the
 * camera result. Each send is checked against the server's report count for employee 101.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elrotia.system.R;
import com.talvitec.system.json.ReportInfo;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import workservice.WorkReportServer;

public class WorkReportTest extends AppTest {

	private WorkReportActivity openForm() {
		MainActivity main = openMain("1001");
		main.findViewById(R.id.work_report).performClick();
		return follow(main, WorkReportActivity.class);
	}

	private void submit(WorkReportActivity form, String text) {
		((EditText) form.findViewById(R.id.report_content_edit)).setText(text);
		form.findViewById(R.id.submit_view).performClick();
	}

	@Test
	public void sendsTextWithOwnLocation() {
		giveFix(23.13, 113.33, "广州市天河区体育西路");
		WorkReportActivity form = openForm();
		// The location must be in place before submitting, because a report needs a location or a
		// photo.
		waitForToast("定位成功");
		int before = WorkReportServer.reportsOf("101");
		// an error page for an answer breaks nothing
		WorkReportServer.breakNext("up-report-noimg", 200, "<html>");
		submit(form, "拜访客户");
		// settle lets the broken answer be handled before the same text is sent again, and only
		// that second send adds a report.
		settle();
		submit(form, "拜访客户");
		waitForToast("提交成功！");
		assertEquals(before + 1, WorkReportServer.reportsOf("101"));
	}

	/**
	 * The device's media provider: for an app that targets SDK 23, Android hands a file:// camera
	 * output to it before the camera starts.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Every method call is answered with an empty Bundle, and the other methods do nothing;
		 * the provider only has to exist under MediaStore.AUTHORITY.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void sendsCameraPhotoShrunkAndTurnedUpright() throws IOException {
		giveFix(23.13, 113.33, "广州市天河区体育西路");
		WorkReportActivity form = openForm();
		// Registered after the form opens and before any photo is taken, so the capture intent can
		// start.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the camera writes a 1200x600 shot taken with the phone turned by 90 degrees
		File shot = takePhoto(form, 1200, 600, ExifInterface.ORIENTATION_ROTATE_90);
		// Upright, the 1200x600 shot is 600 wide and 1200 high; halved, it is 300 by 600, so a
		// width of 300 means the app has rewritten it, and the height is checked next.
		waitFor(() -> {
			try {
				BufferedImage done = ImageIO.read(shot);
				return done != null && done.getWidth() == 300;
			} catch (IOException e) {
				return false;
			}
		});
		assertEquals(600, ImageIO.read(shot).getHeight());
		int before = WorkReportServer.reportsOf("101");
		submit(form, "现场照片");
		waitForToast("提交成功！");
		assertEquals(before + 1, WorkReportServer.reportsOf("101"));
		// listed first among my reports, with its text and photo
		ListView mine = ((PullToRefreshListView) open(ReportSearchActivity.class).get()
				.findViewById(R.id.search_listview)).getRefreshableView();
		// Opening ReportSearchActivity lists the user's reports, with the newest at position 1,
		// under the header.
		waitFor(() -> mine.getCount() > 1);
		ReportInfo newest = (ReportInfo) mine.getItemAtPosition(1);
		assertEquals("现场照片", newest.report);
		assertTrue(newest.image.startsWith("http://service.example/"));
		// a square shot is sent shrunk by its width
		File square = takePhoto(form, 990, 990, ExifInterface.ORIENTATION_NORMAL);
		// Waits until the latest dialog is no longer showing before sending.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// a second after the last one: the detail list tells one's reports apart by their time
		settle();
		// Clearing toasts makes the wait below match only this send's success toast, not the
		// earlier one.
		ShadowToast.reset();
		submit(form, "方形照片");
		waitForToast("提交成功！");
		assertEquals(495, ImageIO.read(square).getWidth());
	}

	/** The camera writes a w x h shot, taken with the phone turned as orientation tells. */
	private static File takePhoto(WorkReportActivity form, int w, int h, int orientation) throws IOException {
		// The photo button must start an image capture intent.
		form.findViewById(R.id.broke_news_img).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app stores the path it picked for the camera output under addPhotoName, and the shot
		// is written there.
		File shot = new File(form.getSharedPreferences("sp_tmpfile", 0).getString("addPhotoName", null));
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		ExifInterface exif = new ExifInterface(shot.getPath());
		// The EXIF orientation tag tells the app how far to turn the photo upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		// An OK result with no data, since the picture is already at the saved path.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	@Test
	public void refusesEmptyTextThenNoLocationAndNoPhoto() {
		WorkReportActivity form = openForm();
		// Empty text is refused first; text with neither a location nor a photo meets the second
		// rule.
		submit(form, "");
		assertEquals("汇报内容不能为空！", ShadowToast.getTextOfLatestToast());
		submit(form, "拜访客户");
		assertEquals("提交失败，定位地址或者照片至少存在一项！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picksRecipientsByName() {
		WorkReportActivity form = openForm();
		form.findViewById(R.id.report_obj_edit).performClick();
		WorkReportObjListActivity pick = follow(form, WorkReportObjListActivity.class);
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.report_obj_list_listview)).getRefreshableView();
		// More than three rows means the full list has loaded.
		waitFor(() -> list.getCount() > 3);
		// an error page for an answer breaks nothing
		WorkReportServer.breakNext("employee", 200, "<html>");
		pick.findViewById(R.id.search_btn).performClick();
		settle();
		((EditText) pick.findViewById(R.id.search_editText)).setText("张");
		pick.findViewById(R.id.search_btn).performClick();
		// the header row, then 张伟 and 张敏
		waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		// Ticks the first match, child 1, just under the header.
		list.getChildAt(1).findViewById(R.id.report_obj_check).performClick();
		// a ticked row that is recycled for another recipient shows that one's tick
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = list.getChildAt(1);
		// The ticked view reused for position 1 shows that recipient unticked, and reused for
		// position 0 it shows the tick again, so a tick follows its recipient, not the view.
		assertFalse(((CheckBox) adapter.getView(1, row, list).findViewById(R.id.report_obj_check)).isChecked());
		assertTrue(((CheckBox) adapter.getView(0, row, list).findViewById(R.id.report_obj_check)).isChecked());
		list.getChildAt(2).findViewById(R.id.report_obj_check).performClick();
		pick.findViewById(R.id.submit_view).performClick();
		WorkReportActivity back = follow(pick, WorkReportActivity.class);
		String names = ((EditText) back.findViewById(R.id.report_obj_edit)).getText().toString();
		// Both ticked names come back joined by a comma, in either order.
		assertTrue(names, names.equals("张伟,张敏") || names.equals("张敏,张伟"));
	}
}
