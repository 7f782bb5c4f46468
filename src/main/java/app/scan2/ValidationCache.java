/*
 * Answers the Bluetooth controller's block check for a MAC address, first from the shared kit's
 * data cache and otherwise from the server through MacValidationRequest. A server answer with data
 * is timestamped and saved under the address. A failed request produces an invalid BlockState that
 * is returned but not saved.
 */
package app.scan2;

import app.bluetooth.BlockState;
import app.bluetooth.BluetoothController;

import com.gp.android.prirobex.core.AppManager;

import app.kit.KitBase;

import app.http.ApiResponse;

public final class ValidationCache implements BluetoothController.BlockChecker {
    public static final ValidationCache instance = new ValidationCache();

    @Override
    public BlockState check(String macAddress, int validHours) {
        BlockState cached = getFreshCache(macAddress, validHours);
        return cached != null ? cached : fetchFromServer(macAddress);
    }

    public final BlockState getFreshCache(String macAddress, int validHours) {
        // A null address uses the empty-string cache key, the same key fetchFromServer saves
        // under.
        String safeMacAddress = macAddress == null ? "" : macAddress;
        BlockState cached = (BlockState) KitBase.getSharedKit().getDataCache().load(safeMacAddress, BlockState.class);
        if (cached != null) {
            long requestTime = cached.requestTime;
            // valid results are kept for validHours, others for 30 minutes
            if ((System.currentTimeMillis() - requestTime) / 1000 < (cached.isValid ? validHours * 60 * 60 : 1800)) {
                return cached;
            }
        }
        return null;
    }

    public final BlockState fetchFromServer(String macAddress) {
        if (macAddress == null) {
            macAddress = "";
        }
        String baseUrl = AppManager.Companion.getInstance().getSettings().getApiBaseUrl();
        ApiResponse request = new MacValidationRequest(baseUrl, macAddress);
        BlockState state = (BlockState) request.execute().getData();
        if (state != null) {
            // The timestamp is taken when the answer arrives and is what getFreshCache measures
            // the entry's age from.
            state.requestTime = System.currentTimeMillis();
            KitBase.getSharedKit().getDataCache().save(macAddress, state);
            return state;
        }
        // The fallback is not cached, so an address whose request fails is asked for again on
        // every check, each time reporting invalid with the request's error message.
        BlockState fallback = new BlockState();
        fallback.blockReasonMessage = request.getErrorMessage();
        fallback.isValid = false;
        return fallback;
    }
}
