package artifacts;

import com.dorrefen.bk.model.Player2;

import java.math.BigDecimal;

/**
 * Turns a base cost into the cost that a player pays for one kind of target (1 units, 2 buildings,
 * 4 knowledge, the artifact target numbers). Subclasses fix the target; the account is set per use.
 */
public abstract class BaseBuilder {

    private final int target;
    private Player2 account;

    protected BaseBuilder(int target) {
        this.target = target;
    }

    public BaseBuilder forAccount(Player2 account) {
        this.account = account;
        return this;
    }

    public BaseBuilder withAccount(Player2 account) {
        return forAccount(account);
    }

    public int getTarget() {
        return target;
    }

    public Player2 getAccount() {
        return account;
    }

    public BigDecimal scale(int amount) {
        return toBigDecimal(amount);
    }

    public BigDecimal calculate(int amount) {
        return toBigDecimal(amount);
    }

    public BigDecimal getCost(int amount) {
        return toBigDecimal(amount);
    }

    /**
     * The base cost as a decimal. The player's cost effects are applied by the callers through
     * their modifier lists, so the account does not change the amount here.
     */
    public BigDecimal toBigDecimal(int amount) {
        return BigDecimal.valueOf(amount);
    }
}
