/*
 * Checks the identifiers that SmartFile and its upload and download produce events build from the
 * given class name and digits, and the extension SmartFile takes from the path.
 */
package cc.zuv.android.smartfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.zuv.android.smartfile.event.FileDownloadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;

import org.junit.Test;

public class SmartFileTest {

	@Test
	public void taskAndBatchIdsAndTheExtensionFromThePath() {
		SmartFile upload = new SmartFile(SmartFileTest.class, "http://files/up", "/sd/photos/a.b/Cat.JPG");
		assertTrue(upload.getTaskId(), upload.getTaskId().matches("cc\\.zuv\\.android\\.smartfile\\.SmartFileTest-\\d{14}\\d{4}"));
		// The dot in the directory a.b is ignored, and JPG comes back in lower case.
		assertEquals("jpg", upload.getFileExt());

		String batch = new FileUploadProduceEvent(SmartFileTest.class, upload).getBatchId();
		// A batch id joins the class name to 18 digits with an asterisk.
		assertTrue(batch, batch.matches("cc\\.zuv\\.android\\.smartfile\\.SmartFileTest\\*\\d{18}"));
		batch = new FileDownloadProduceEvent(SmartFileTest.class, upload).getBatchId();
		assertTrue(batch, batch.matches("cc\\.zuv\\.android\\.smartfile\\.SmartFileTest\\*\\d{18}"));
	}
}
