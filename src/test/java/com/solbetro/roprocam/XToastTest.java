/*
 * Checks under Robolectric that xToast.makeText returns a Toast whose view shows the given text in
 * its tvMsg TextView.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.view.xToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XToastTest {
	@Test
	public void toastShowsItsTextInTheAppLayout() {
		Application app = RuntimeEnvironment.getApplication();
		Toast toast = xToast.makeText(app, "hello");
		// If the toast's view has no tvMsg, findViewById gives null and the test fails with an
		// exception rather than an assertion.
		assertEquals("hello", ((TextView) toast.getView().findViewById(R.id.tvMsg)).getText().toString());
	}
}
