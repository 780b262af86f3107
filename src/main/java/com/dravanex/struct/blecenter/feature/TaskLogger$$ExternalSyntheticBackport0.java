/*
 * An empty final class with no members, fields or behaviour.
 */
package com.dravanex.struct.blecenter.feature;

public final class TaskLogger$$ExternalSyntheticBackport0 {
}
