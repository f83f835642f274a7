/*
 * Maps one key or a group of keys to a destination string by hashing: it either picks an entry
 * from a fixed list obtained once from an IDestination, or formats the hash modulo the partition
 * count.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;

public class SwordHashDestination {

	private final String[] destinations;

	private final int partitiobns;

	private final String format;

	public SwordHashDestination(int partitiobns) {
		// Pads to the digit count of the partition count: 100 gives "%03d", so a hash of 12345
		// yields 45 and then "045".
		this(partitiobns, "%0" + String.valueOf(partitiobns).length() + "d");
	}

	public SwordHashDestination(int partitiobns, String format) {
		this.partitiobns = partitiobns;
		this.format = format;
		this.destinations = null;
	}

	public SwordHashDestination(IDestination d) {
		this.partitiobns = 0;
		this.format = null;
		this.destinations = d.calc();
	}

	public String calcDestination(Object... keys) {
		int hashCode = 0;
		// With null keys the hash stays 0, so the first destination or partition zero is chosen.
		if (keys != null) {
			if (keys.length == 1) {
				hashCode = keys[0].hashCode();
			} else {
				// Several keys are combined through SwordHashKey, so the same key group always
				// lands on the same destination.
				hashCode = new SwordHashKey(keys).hashCode();
			}
			if (hashCode < 0) {
				hashCode = -hashCode;
			}
		}
		if (this.destinations != null) {
			return this.destinations[hashCode % this.destinations.length];
		} else {
			int mod = hashCode % this.partitiobns;
			if (this.format == null) {
				return String.valueOf(mod);
			} else {
				return String.format(this.format, mod);
			}
		}
	}

	public interface IDestination {

		public String[] calc();
	}
}
