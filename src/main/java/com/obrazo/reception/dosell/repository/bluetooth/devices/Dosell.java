package com.obrazo.reception.dosell.repository.bluetooth.devices;

/**
 * The dispenser's model: what it reports about itself.
 */
public final class Dosell {

    private Dosell() {
    }

    public enum BatteryLevel {
        Full, Medium, Low, Depleted
    }

    /**
     * The dispenser's status: a system status code, 0 when the dispenser works, and its battery
     * level.
     */
    public static class DosellStatus {
        private final int systemStatus;
        private final BatteryLevel batteryLevel;

        public DosellStatus(int systemStatus, BatteryLevel batteryLevel) {
            this.systemStatus = systemStatus;
            this.batteryLevel = batteryLevel;
        }

        public int getSystemStatus() {
            return systemStatus;
        }

        public BatteryLevel getBatteryLevel() {
            return batteryLevel;
        }
    }
}
