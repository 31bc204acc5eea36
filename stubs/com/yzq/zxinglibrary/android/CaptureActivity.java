// Stand-in for the camera QR scanner screen of the zxing scanner library (a camera device, not
// rebuilt here). The screens start it for a result; the scanned text, extra "codedContent", is the
// camera's part and is handed in by the run as this activity's result.
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
