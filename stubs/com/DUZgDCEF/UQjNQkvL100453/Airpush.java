// Stand-in for the Airpush ad SDK (not available here): shows no ad.
package com.DUZgDCEF.UQjNQkvL100453;

import android.content.Context;

public class Airpush {
	public Airpush(Context context) {
	}

	public void startSmartWallAd() {
	}
}
