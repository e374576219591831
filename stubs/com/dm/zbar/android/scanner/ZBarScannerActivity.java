package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the ZBar barcode scanner activity (com.dm.zbar.android.scanner.ZBarScannerActivity),
 * which reads codes through the camera. No camera device stands behind it, so it reads no code
 * and finishes cancelled at once; a read code would go back as RESULT_OK with the String extra
 * SCAN_RESULT, which is what its callers take.
 */
public class ZBarScannerActivity extends Activity {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishWithCode(null);
	}

	void finishWithCode(String code) {
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code));
		}
		finish();
	}

}
