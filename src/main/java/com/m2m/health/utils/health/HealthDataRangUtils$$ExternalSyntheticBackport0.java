/*
 * Declares an empty final class with no fields or methods.
 */
package com.m2m.health.utils.health;

public final class HealthDataRangUtils$$ExternalSyntheticBackport0 {
}
