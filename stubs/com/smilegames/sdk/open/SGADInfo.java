/* Stand-in for the billing and ad SDK's ad request (the SDK is not rebuilt here). */
package com.smilegames.sdk.open;

public class SGADInfo {
}
