/*
 * Analyses mahjong hands held as MahjongHand objects, working on per-value tile counts indexed 1
 * to 39. The claim checks (pong, kong, chow) and the discard picker read counts straight from the
 * given hand. analyzeWin instead fills the static tiles buffer with the hand plus the winning tile
 * and seeds melds and chows with the exposed sets. The recursive isCompleteHand then splits the
 * concealed tiles, and the result is passed to FanCalculator for scoring.
 */
package unnamed;

/**
 * 手牌分析器，用于判断是否胡牌、找碰/杠/吃选项，以及电脑出牌建议。
 */
public final class HandChecker {
	
	/**
	 * Shared static buffers: analyzeWin and pickDiscard reuse them, so calls must not overlap.
	 */
	private static MahjongHand tiles = new MahjongHand(14);	
	/**
	 * Tiles that pickDiscard sets aside in groups; its last push is the fallback discard.
	 */
	private static IntStack  scratch= new IntStack(14);
	/**
	 * Triplet tiles (exposed pongs, then kongs, then concealed triplets); chows holds the lowest
	 * tile of each run, and isCompleteHand pushes and pops both while backtracking.
	 */
	private static IntStack        melds = new IntStack( 4);
	private static IntStack    chows= new IntStack( 4);
	/**
	 * Tile of the one pair; 0 means no pair has been chosen yet.
	 */
	private static int       pairTile = 0;
	
	/**
	 * 检查用户是否能碰牌
	 * @param hand 手牌
	 * @param tile 待检查的牌
	 * @return 是否可以碰
	 */  
	public static boolean canPong(MahjongHand hand, int tile) {
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}
		// Counts the offered tile too: two in hand give sum 3 and allow a pong, while a sum above
		// 4 is treated as an error.
		int sum = hand.countOf(tile) + 1;
		if (sum > 4) {
			throw new RuntimeException((new StringBuffer()).append("sum of ").append(tile)
					.append(" exceeds 4 !!").toString());
		}
		if(sum >= 3){
			return true;
		}
		return false;
	}

	/**
	 * 检查用户是否能杠牌
	 * @param hand 手牌
	 * @param tile 待检查的牌
	 * @param addedKong 为true时在已碰的牌中查找
	 * @return 指定牌是否能暗、明、补杠
	 */    
	public static boolean canKong(MahjongHand hand, int tile, boolean addedKong) {
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}
		// When addedKong is true, a kong is only possible on a tile already in the pong list.
		if (addedKong) {
			if (hand.getPongs().indexOf(tile) >= 0)
				return true;
			else 
				return false;
		} else {
			// Otherwise the hand must already hold exactly three, so the offered tile makes sum 4.
			int sum = hand.countOf(tile) + 1;
			if (sum > 4) {
				throw new RuntimeException((new StringBuffer()).append("sum of ")
						.append(tile).append(" exceeds 4 !!").toString());
			}
			if(sum == 4){
				return true;
			}
			return false;
		}
	}
	/**
	 * 获取手中有四张的牌（最多三种）
	 * @param hand 手牌
	 * @return 长度为3的数组，未用位置为0
	 */
	public static int[] findConcealedKongs(MahjongHand hand) {
		int[] kongs = { 0, 0, 0 };
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}
		int idx = 0;
		byte[] counts = hand.countTiles();
		// Scans in ascending value and stops after three, so a fourth set of four is not reported.
		for (int tile = 1; (tile < 40) && (idx < 3); tile++) {
			if (counts[tile] == 4) {
				kongs[(idx++)] = tile;
			}
		}
		return kongs;
	}
	/**
	 * 获取可吃牌（最多只有三组）
	 * @param hand 手牌
	 * @param tile 待检查的牌
	 * @return 每三个为一组的顺子牌值，未用位置为0；字牌返回null
	 */
	public static int[] checkChow(MahjongHand hand, int tile) {
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}

		if (tile < 10) {
			return null;
		}
		int idx = 0;
		int[] chows = new int[9];
		byte[] counts = hand.countTiles();
		// Three placements are tested: the offered tile lowest, middle and highest. For example,
		// tile 15 with 13, 14, 16 and 17 in hand yields 15,16,17 then 14,15,16 then 13,14,15.
		if (((tile + 2) <= 39) && (counts[(tile + 1)] > 0)
				&& (counts[(tile + 2)] > 0)) {
			chows[(idx++)] = tile;
			chows[(idx++)] = (tile + 1);
			chows[(idx++)] = (tile + 2);
		}
		if (((tile - 1) > 0) && ((tile + 1) <= 39) && (counts[(tile - 1)] > 0)
				&& (counts[(tile + 1)] > 0)) {
			chows[(idx++)] = (tile - 1);
			chows[(idx++)] = tile;
			chows[(idx++)] = (tile + 1);
		}
		if (((tile - 2) > 0) && (counts[(tile - 2)] > 0)
				&& (counts[(tile - 1)] > 0)) {
			chows[(idx++)] = (tile - 2);
			chows[(idx++)] = (tile - 1);
			chows[idx] = tile;
		}
		return chows;
	}
	
	/**
	 * 胡牌计算
	 * @param hand 手牌
	 * @param winTile 胡的牌
	 * @param isZimo 摸胡
	 * @param isGangshao 杠上开花
	 * @param isDiHu 是否地胡
	 * @param roundWind 本局
	 * @param selfWind 玩家本身
	 * @return 使用到的胡法ids
	 */
	public static IntStack analyzeWin(MahjongHand hand, int winTile, boolean isZimo,
			boolean isGangshao, boolean isDiHu, int roundWind, int selfWind) {
		tiles.copyFrom(hand);
		// winTile goes into the shared buffer, so the counts taken below include it.
		tiles.addTile(winTile);
		pairTile = 0;
		melds.reset();
		chows.reset();
		IntStack exposedPongs = tiles.getPongs();
        IntStack exposedKongs = tiles.getKongs();

        IntStack exposedChows = tiles.getChows();
        
        // Each exposed set counts as three tiles, kongs included; with two pongs, the buffer must
        // hold 8 tiles after adding winTile.
        if (tiles.getCount() + exposedPongs.getSize() * 3
          + (exposedKongs.getSize() * 3 + exposedChows.getSize() * 3) != 14) {
        	throw new RuntimeException("the sequence want hu must have 14 cards.");
        }
        
        byte[] counts = tiles.countTiles();
		
        // Exposed pongs and kongs go into melds and exposed runs into chows. isCompleteHand then
        // adds triplets to melds and runs to chows.
        for (int i = 0; i < exposedPongs.getSize(); i++) 
        	melds.push(exposedPongs.getAt(i));
        
        for (int i = 0; i < exposedKongs.getSize(); i++) 
        	melds.push(exposedKongs.getAt(i));
        
        for (int i = 0; i < exposedChows.getSize(); i++) 
        	chows.push(exposedChows.getAt(i));
		
		// A full split is not enough, because a pair must also have been taken; scoreHand is
		// called either way, with isHu telling it the result.
		boolean isHu = isCompleteHand(counts) && (pairTile != 0);
		
		return FanCalculator.scoreHand(tiles, melds, chows, pairTile, winTile, isHu, isDiHu, isZimo, isGangshao, roundWind, selfWind);
	}
	
	/**
	 * 电脑出牌建议
	 * @param hand 手牌
	 * @return 要打出的牌索引
	 */
	public static int pickDiscard(MahjongHand hand) {
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}
		scratch.reset();
		byte[] counts = hand.countTiles();
		
		// Priority order: a lone value from 1 to 7 is discarded first. Otherwise complete runs,
		// triplets, pairs and two-tile partial runs are removed from counts in turn, and the
		// lowest value left is discarded.
		for (int tile = 1; tile <= 7; tile++) {
			if (counts[tile] == 1) {
				return hand.indexOfTile(tile);
			}
		}
		// Takes at most one run per starting value, decrementing counts in place; tile < 38 keeps
		// tile + 2 within 39.
		for (int tile = 11; tile < 38; tile++) {
			if ((counts[tile] != 0) && (tile % 10 != 8)
					&& (tile % 10 != 9) && (counts[(tile + 1)] != 0)
					&& (counts[(tile + 2)] != 0)) {
				counts[tile]--;
				counts[(tile + 1)]--;
				counts[(tile + 2)]--;
				for (int j = tile; j < tile + 3; j++) {
					scratch.push(j);
				}
			}
		}
		for (int tile = 1; tile < 40; tile++) {
			// Any count of three or more is cleared as one set, so a fourth copy is set aside with
			// it.
			if (counts[tile] >= 3) {
				counts[tile] = 0;
				scratch.push(tile);
			}
		}
		for (int tile = 1; tile < 40; tile++) {
			if (counts[tile] == 2) {
				counts[tile] = 0;
				scratch.push(tile);
			}
		}
		for (int tile = 11; tile < 38; tile++) {
			if ((counts[tile] != 0) && (counts[(tile + 1)] != 0)) {
				counts[(tile + 1)] = 0;
				counts[tile] = 0;
				scratch.push(tile);
				scratch.push(tile + 1);
				// Adding 2 here (or 3 below), plus the loop step, jumps past the tiles just used:
				// after 11 and 12 the scan resumes at 14, and after 11 and 13 it resumes at 15.
				tile += 2;
			} else if ((counts[tile] != 0) && (tile % 10 != 9) && (counts[(tile + 2)] != 0)) {
				counts[(tile + 2)] = 0;
				counts[tile] = 0;
				scratch.push(tile);
				scratch.push(tile + 2);
				tile += 3;
			}
		}
		for (int tile = 1; tile < 40; tile++) {
			if (counts[tile] != 0) {
				return hand.indexOfTile(tile);
			}
		}
		// Every tile fell into some group, so the last tile set aside is discarded.
		return hand.indexOfTile(scratch.pop());
	}
	/**
	 * 递归拆分剩余的牌为刻子、一对将和顺子，能全部拆完则返回true
	 */
	private static boolean isCompleteHand(byte[] counts) {
		// Only the lowest remaining value is tried, as a triplet (exactly three), as the single
		// pair, or as the start of a run, and each attempt is undone before the next. For example,
		// 11,11,11,12,12 takes 11 as a triplet, then 12 as the pair, and leaves a total of 0.
		byte total = 0;
		for (int i = 1; i < 40; i++) {
			total = (byte)(total + counts[i]);
		}
		if (total == 0) {
			return true;
		}
		int tile;
		for (tile = 1; (tile < 40) && (counts[tile] <= 0); tile++)
			;
		if (counts[tile] == 3) {
			counts[tile] = (byte)(counts[tile] - 3);
			melds.push(tile);
			if (isCompleteHand(counts)) {
				return true;
			}
			melds.pop();
			counts[tile] = (byte)(counts[tile] + 3);
		}
		if ((pairTile == 0) && (counts[tile] >= 2)) {
			pairTile = tile;
			counts[tile] = (byte)(counts[tile] - 2);
			if (isCompleteHand(counts)) {
				return true;
			}
			counts[tile] = (byte)(counts[tile] + 2);
			pairTile = 0;
		}
		if ((tile > 10) && (tile % 10 != 8) && (tile % 10 != 9)
				&& (counts[(tile + 1)] != 0) && (counts[(tile + 2)] != 0)) {
			counts[tile] = (byte)(counts[tile] - 1);
			counts[(tile + 1)] = (byte)(counts[(tile + 1)] - 1);
			counts[(tile + 2)] = (byte)(counts[(tile + 2)] - 1);
			chows.push(tile);
			if (isCompleteHand(counts)) {
				return true;
			}
			chows.pop();
			counts[tile] = (byte)(counts[tile] + 1);
			counts[(tile + 1)] = (byte)(counts[(tile + 1)] + 1);
			counts[(tile + 2)] = (byte)(counts[(tile + 2)] + 1);
		}
		return false;
	}
}
