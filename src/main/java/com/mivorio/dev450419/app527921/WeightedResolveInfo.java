/*
 * Pairs a ResolveInfo with a mutable float weight so entries sort by weight; equality and hashing
 * read the weight alone.
 */
package com.mivorio.dev450419.app527921;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Wraps a ResolveInfo together with a weight so that the targets can be
 * sorted by weight without a map associating the weight with the
 * resolveInfo.
 *
 */
public final class WeightedResolveInfo implements Comparable {

	final IntentTargetModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(final IntentTargetModel owner, final ResolveInfo resolveInfo) {
    	this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

	@Override
	public final int compareTo(Object object) {
		// Subtracts this entry's raw float bits from the other's; for non-negative weights the
		// bits order like the values, so 2.0f (0x40000000) against 1.0f (0x3F800000) gives a
		// negative result and the heavier entry sorts first.
		return Float.floatToIntBits(((WeightedResolveInfo) object).weight) - Float.floatToIntBits(weight);
	}
	@Override
	public final boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		final WeightedResolveInfo other = (WeightedResolveInfo) object;
		// resolveInfo and owner are not compared, so wrappers with identical weight bits are
		// equal.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}

	// Convert to String.
	@Override
	public final String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		buffer.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		buffer.append("; weight:").append(new BigDecimal(weight));
		buffer.append("]");
		return buffer.toString();
	}
}
