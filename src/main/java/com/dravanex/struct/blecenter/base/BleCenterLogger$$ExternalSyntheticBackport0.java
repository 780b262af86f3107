/*
 * An empty final class with no members, fields or behaviour.
 */
package com.dravanex.struct.blecenter.base;

public final class BleCenterLogger$$ExternalSyntheticBackport0 {
}
