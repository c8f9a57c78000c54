/*
 * Immutable value pairing an amount with a capacity; two instances are equal exactly when both
 * numbers match.
 */
package app.resources4;

public final class ResourcesAmount {

	private final int amount;
	private final int capacity;

	public ResourcesAmount(int amount, int capacity) {
		this.amount = amount;
		this.capacity = capacity;
	}


	public final int getAmount() {
		return amount;
	}

	public final int getCapacity() {
		return capacity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ResourcesAmount)) return false;

		final ResourcesAmount other = (ResourcesAmount)o;
		if (this.amount != other.amount) return false;
		if (this.capacity != other.capacity) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Equal values give equal hashes because equals compares the same two fields; amount 2
		// with capacity 5 gives 2 * 31 + 5 = 67.
		int hash = amount * 31;
		hash =  hash + capacity;
		return hash;
	}

	@Override
	public String toString() {
		return "ResourcesAmount(amount=" + amount + ", capacity=" + capacity + ")";
	}

}
