/* Stand-in for the billing and ad SDK's pay callback (the SDK is not rebuilt here). */
package com.smilegames.sdk.open;

public interface SGCallback {
	void sgCallback(int payResult, String payCode, String orderId, String errorInfo);
}
