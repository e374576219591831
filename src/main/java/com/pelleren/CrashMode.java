/*
 * After a crash report, DEFAULT hands the crash to the default handler, while SILENT kills the
 * process.
 */
package com.pelleren;

public enum CrashMode {
	DEFAULT, SILENT;
}
