package selection;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.Transit;

/**
 * One entry of a troop movement list: the movement type with either the incoming or the outgoing
 * unit amounts (by unit id). An entry with neither is the header of its movement type; for attacks
 * the header tells whether the attack is the own player's.
 */
public class MovementSelection {

    private final Transit.MovementType movementType;
    private final SparseIntArray incomingAmounts;
    private final SparseIntArray outgoingAmounts;
    private final boolean ownPlayer;

    public MovementSelection(Transit.MovementType movementType, SparseIntArray incomingAmounts, SparseIntArray outgoingAmounts) {
        this(movementType, incomingAmounts, outgoingAmounts, false);
    }

    public MovementSelection(Transit.MovementType movementType, SparseIntArray incomingAmounts, SparseIntArray outgoingAmounts, boolean ownPlayer) {
        this.movementType = movementType;
        this.incomingAmounts = incomingAmounts;
        this.outgoingAmounts = outgoingAmounts;
        this.ownPlayer = ownPlayer;
    }

    public Transit.MovementType getMovementType() {
        return movementType;
    }

    public SparseIntArray getIncomingAmounts() {
        return incomingAmounts;
    }

    public SparseIntArray getOutgoingAmounts() {
        return outgoingAmounts;
    }

    public boolean isOwnPlayer() {
        return ownPlayer;
    }
}
