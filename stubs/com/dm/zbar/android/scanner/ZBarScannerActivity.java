package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ZBar barcode scanner activity (com.dm.zbar.android.scanner.ZBarScannerActivity),
 * which reads codes through the camera. No camera device stands behind it, so it reads no code
 * and finishes cancelled at once.
 */
public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}

}
