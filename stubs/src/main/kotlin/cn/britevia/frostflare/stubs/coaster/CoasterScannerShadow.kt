// Stands in for the phone's LE scanner as far as Robolectric's own shadow falls short: a real
// scanner given an empty filter list reports every advertiser, while ShadowBluetoothLeScanner
// reports nothing then. Tests register it with @Config(shadows = [CoasterScannerShadow::class]).
package cn.britevia.frostflare.stubs.coaster

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothLeScanner

@Implements(BluetoothLeScanner::class)
class CoasterScannerShadow : ShadowBluetoothLeScanner() {
    @Implementation
    override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
        super.startScan(filters?.ifEmpty { null }, settings, callback)
    }
}
