// Stand-in for the Bluetooth LE scan for the medication dispenser ("Dosell"), whose protocol this
// tree doesn't hold. It finds the one simulated dispenser while that one is in reach.
package dosellsim;

import com.obrazo.reception.dosell.repository.bluetooth.DosellScanner;
import com.obrazo.reception.dosell.repository.bluetooth.devices.DosellDevice;

import java.util.Collections;
import java.util.List;

public class SimulatedDosellScanner implements DosellScanner {

    @Override
    public List<DosellDevice> scan(long timeoutMillis) {
        SimulatedDosell dosell = SimulatedDosell.getInstance();
        if (dosell.isAdvertising()) {
            return Collections.singletonList(dosell);
        }
        return Collections.emptyList();
    }
}
