package com.obrazo.reception.business;

/**
 * How the device is used (server setting OPERATINGMODE): a personal phone, a shared corridor
 * device, or a fixed device in a room.
 */
public enum OperatingMode {
    Normal,
    Corridor,
    Room
}
