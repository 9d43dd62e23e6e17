// Stand-in for the xappad ad SDK's controller (not available here): loads no icon ad.
package com.pad.android.xappad;

import android.content.Context;

public class AdController {
	public AdController(Context context, String appId) {
	}

	public void loadIcon() {
	}
}
