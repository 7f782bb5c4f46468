/*
 * Server request that checks a Bluetooth scanner's MAC address, with the answer decoded as a
 * BlockState.
 */
package app.scan2;

import app.bluetooth.BlockState;

import okhttp3.Request;

import kotlin.jvm.internal.Intrinsics;

import app.http.ApiResponse;

public final class MacValidationRequest extends ApiResponse<BlockState> {
    public final String baseUrl;
    public final String macAddress;

    public MacValidationRequest(String baseUrl, String macAddress) {
        super();
        this.baseUrl = baseUrl;
        this.macAddress = macAddress;
    }

    @Override
    public Request buildRequest() {
        // The path is joined to baseUrl with no separator, so baseUrl needs a trailing slash; a
        // base ending in "/api/" gives ".../api/v1/BlueToothScannerService/Validate".
        setUrl(Intrinsics.stringPlus(this.baseUrl, "v1/BlueToothScannerService/Validate"));
        addParam("bluetoothMAC", this.macAddress);
        // The URL and the MAC parameter are set first, and the parent then builds the Request from
        // them.
        Request request = super.buildRequest();
        Intrinsics.checkNotNullExpressionValue(request, "super.buildRequest()");
        return request;
    }
}
