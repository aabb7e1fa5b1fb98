package unnamed;

/**
 * 手牌分析器，用于判断是否胡牌、找碰/杠/吃选项，以及电脑出牌建议。
 */
public final class HandChecker {
	
	/**
	 * Shared static buffers: analyzeWin and pickDiscard reuse them, so calls must not overlap.
	 */
	private static MahjongHand tiles = new MahjongHand(14);	
	private static IntStack  scratch= new IntStack(14);
	private static IntStack        melds = new IntStack( 4);
	private static IntStack    pongs= new IntStack( 4);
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
		// Counts the offered tile too: two copies in hand give 3 and allow a pong. More than three
		// in hand throws.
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
	 * @param concealed 为true时在已碰的牌中查找
	 * @return 指定牌是否能暗、明、补杠
	 */    
	public static boolean canKong(MahjongHand hand, int tile, boolean concealed) {
		if (hand == null || hand.getCount() <= 0) {
			throw new RuntimeException("hand cards is empty!");
		}
		// When concealed is true, a kong is only possible on a tile already in the pong list.
		if (concealed) {
			IntStack p;
			if ((p = hand.getPongs()).indexOf(tile) >= 0)
				return true;
			else 
				return false;
		} else {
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
		byte[] tiles = hand.countTiles();
		// Scans tile values 1 to 39 and stops after three. 0 marks an unused slot, because no tile
		// has value 0.
		for (int i0 = 1; (i0 < 40) && (idx < 3); i0++) {
			if (tiles[i0] == 4) {
				kongs[(idx++)] = i0;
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

		// Values below 10 cannot form a run and return null.
		if (tile < 10) {
			return null;
		}
		int idx = 0;
		int[] chows = new int[9];
		byte[] tiles = hand.countTiles();
		// Runs are tried with the tile lowest, then middle, then highest. Found runs are packed
		// from index 0; unused slots stay 0.
		if (((tile + 2) <= 39) && (tiles[(tile + 1)] > 0)
				&& (tiles[(tile + 2)] > 0)) {
			chows[(idx++)] = tile;
			chows[(idx++)] = (tile + 1);
			chows[(idx++)] = (tile + 2);
		}
		if (((tile - 1) > 0) && ((tile + 1) <= 39) && (tiles[(tile - 1)] > 0)
				&& (tiles[(tile + 1)] > 0)) {
			chows[(idx++)] = (tile - 1);
			chows[(idx++)] = tile;
			chows[(idx++)] = (tile + 1);
		}
		if (((tile - 2) > 0) && (tiles[(tile - 2)] > 0)
				&& (tiles[(tile - 1)] > 0)) {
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
		IntStack p;
		IntStack h;
		tiles.copyFrom(hand);
		// The winning tile is added to a copy, so the caller's hand is unchanged.
		tiles.addTile(winTile);
		pairTile = 0;
		melds.reset();
		pongs.reset();
		p = tiles.getPongs();
        h = tiles.getKongs();

        IntStack kongs = tiles.getChows();
        
        int totalTiles;
        
        // Every exposed set counts as 3 tiles, kongs included, so hand plus sets must total
        // exactly 14.
        if ((totalTiles = tiles.getCount() + p.getSize() * 3
          + (h.getSize() * 3 + kongs.getSize() * 3)) != 14) {
        	throw new RuntimeException("the sequence want hu must have 14 cards.");
        }
        
        byte[] counts = tiles.countTiles();
		
        // Exposed pongs and kongs go into melds and exposed runs into pongs. isCompleteHand then
        // adds triplets to melds and runs to pongs.
        for (int i = 0; i < p.getSize(); i++) 
        	melds.push(p.getAt(i));
        
        for (int i = 0; i < h.getSize(); i++) 
        	melds.push(h.getAt(i));
        
        for (int i = 0; i < kongs.getSize(); i++) 
        	pongs.push(kongs.getAt(i));
		
		// Also needs a pair; a split with no pair does not count as a win.
		boolean isHu = isCompleteHand(counts) && (pairTile != 0);
		
		IntStack wins;
		
		
		wins = FanCalculator.scoreHand(tiles, melds, pongs, pairTile, winTile, isHu, isDiHu, isZimo, isGangshao, roundWind, selfWind);
		
		return wins;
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
		
		// A lone tile with value 1 to 7 goes first.
		for (int i0 = 1; i0 <= 7; i0++) {
			if (counts[i0] == 1) {
				return hand.indexOfTile(i0);
			}
		}
		// Runs, then triplets, then pairs, then two-tile partial runs are set aside. The first
		// tile left over is discarded.
		for (int i0 = 11; i0 < 38; i0++) {
			if ((counts[i0] != 0) && (i0 % 10 != 8)
					&& (i0 % 10 != 9) && (counts[(i0 + 1)] != 0)
					&& (counts[(i0 + 2)] != 0)) {
				counts[i0]--;
				counts[(i0 + 1)]--;
				counts[(i0 + 2)]--;
				for (int j = i0; j < i0 + 3; j++) {
					scratch.push(j);
				}
			}
		}
		for (int i0 = 1; i0 < 40; i0++) {
			if (counts[i0] >= 3) {
				counts[i0] = 0;
				scratch.push(i0);
			}
		}
		for (int i0 = 1; i0 < 40; i0++) {
			if (counts[i0] == 2) {
				counts[i0] = 0;
				scratch.push(i0);
			}
		}
		for (int i0 = 11; i0 < 38; i0++) {
			if ((counts[i0] != 0) && (counts[(i0 + 1)] != 0)) {
				counts[(i0 + 1)] = 0;
				counts[i0] = 0;
				scratch.push(i0);
				scratch.push(i0 + 1);
				// Together with the loop's ++, scanning resumes three tiles past a partial such as
				// 12,13.
				i0 += 2;
			} else if ((counts[i0] != 0) && (i0 % 10 != 9) && (counts[(i0 + 2)] != 0)) {
				counts[(i0 + 2)] = 0;
				counts[i0] = 0;
				scratch.push(i0);
				scratch.push(i0 + 2);
				i0 += 3;
			}
		}
		for (int i0 = 1; i0 < 40; i0++) {
			if (counts[i0] != 0) {
				return hand.indexOfTile(i0);
			}
		}
		// If every tile fits a group, the tile set aside last is discarded.
		return hand.indexOfTile(scratch.pop());
	}
	/**
	 * 递归拆分剩余的牌为刻子、一对将和顺子，能全部拆完则返回true
	 */
	private static boolean isCompleteHand(byte[] counts) {
		byte[] tileCounts = counts;
		byte total = 0;
		for (int i = 1; i < 40; i++) {
			total = (byte)(total + tileCounts[i]);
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
		// Values ending in 8 or 9 cannot start a run, because the run would leave the suit's
		// decade.
		if ((tile > 10) && (tile % 10 != 8) && (tile % 10 != 9)
				&& (counts[(tile + 1)] != 0) && (counts[(tile + 2)] != 0)) {
			counts[tile] = (byte)(counts[tile] - 1);
			counts[(tile + 1)] = (byte)(counts[(tile + 1)] - 1);
			counts[(tile + 2)] = (byte)(counts[(tile + 2)] - 1);
			pongs.push(tile);
			if (isCompleteHand(counts)) {
				return true;
			}
			pongs.pop();
			counts[tile] = (byte)(counts[tile] + 1);
			counts[(tile + 1)] = (byte)(counts[(tile + 1)] + 1);
			counts[(tile + 2)] = (byte)(counts[(tile + 2)] + 1);
		}
		return false;
	}
}
