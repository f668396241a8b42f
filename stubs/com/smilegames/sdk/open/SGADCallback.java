/* Stand-in for the billing and ad SDK's ad callback (the SDK is not rebuilt here). */
package com.smilegames.sdk.open;

public interface SGADCallback {
	void sgADCallback(int result, String orderId, String errorMsg);
}
