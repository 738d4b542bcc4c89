/*
 * Checks that moveChipsToPot refuses -1 and 11 when 10 chips remain and leaves both counts
 * unchanged. It then checks that moving exactly all 10 chips empties the remaining chips into the
 * pot.
 */
package com.pelbenia.cardgame.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ServerPlayerDataTest {

	@Test
	public void movesToThePotOnlyAmountsFromNoneToAllRemainingChips() {
		ServerPlayerData player = new ServerPlayerData(0);
		player.setRemainingChips(10);
		for (int amount : new int[] { -1, 11 }) {
			try {
				player.moveChipsToPot(amount);
				fail("Moved " + amount + " chips.");
			} catch (IllegalArgumentException expected) {
				assertEquals(10, player.getRemainingChips());
				assertEquals(0, player.getChipsInPot());
			}
		}
		player.moveChipsToPot(10);
		assertEquals(0, player.getRemainingChips());
		assertEquals(10, player.getChipsInPot());
	}
}
