/*
 * Checks that format lowercases the text, joins words with single underscores, drops punctuation
 * and turns a placeholder such as %1$d into x1_d.
 */
package formatting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameFormatterTest {

    @Test
    public void serverTextBecomesTheNameOfItsStringResource() {
        assertEquals("speeding_up_the_transit_costs_x1_d_gold_coins_you_own_x2_d_gold_coins",
                NameFormatter.format("Speeding up the transit costs %1$d gold coins. You own %2$d gold coins."));
        assertEquals("vacation_mode_starts_in_x1_s", NameFormatter.format("Vacation mode starts in %1$s!"));
    }
}
