/*
 * Holds one player's mahjong hand: loose tile codes in tiles[0..count), plus the declared chows,
 * pongs and kongs as IntStacks of one code per meld. Tile codes are 1..7 for honours and 11..19,
 * 21..29 and 31..39 for the three suits. Meld methods first check legality (through HandChecker
 * for pong and kongs), then take the matching loose tiles out with removeAt and push the code on a
 * stack. The meld getters return fresh copies, which copyFrom relies on so that two hands do not
 * share stacks.
 */
package unnamed;

import java.util.Random;

public final class MahjongHand {
	private int maxNum;
	private int[] tiles; // 手牌
	private int count = 0; // 手牌数
	private int kongCount = 0; // 明杠的数量
	private IntStack pongs; // 碰牌
	private IntStack kongs; // 杠牌
	private IntStack chows; // 吃牌
	
	public MahjongHand(int maxNum) {
		pongs = new IntStack(4);
		kongs = new IntStack(4);
		chows = new IntStack(4);
		if(maxNum < 14 || maxNum > 136) {
			throw new RuntimeException("maxNum must between 14..136！");
		}
		this.maxNum = maxNum;
		tiles = new int[maxNum];
	}
	
	public final void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
		if(tiles == null) {
			System.out.println("cards == null " +
			"&&&&&&&&&&&&&&&&&&&&&&&&&&&&" +
			"*******************************");
			tiles = new int[maxNum];
		} else if(tiles.length < maxNum) {
			int[] grown = new int[maxNum];
			System.arraycopy(tiles, 0, grown, 0, count);
			tiles = grown;
		}
	}
	private void setTiles(int[] src) {
		if(src == null || src.length == 0)
			throw new RuntimeException("src array is empty !!!");
		else if(maxNum < src.length)
			throw new RuntimeException("maxNum exceeded！");
		else {
			for(int i = 0; i < src.length; i++) {
				int code = src[i];
				// Rejects a code unless it is suited (11..39 and not a multiple of 10) or an
				// honour (1..7); e.g. 20 fails both tests, while 5 passes the second.
				if( (code < 11 || code > 39 || (code % 10) == 0)
				&& (code <= 0 || code > 7))
					throw new RuntimeException("mjCode error ! must be 1..7 or 11..19 or 21..29 or 31..39 ");
			}
			// Every code is validated before clear runs, so a bad array leaves the hand unchanged;
			// clear also empties all meld stacks.
			clear();
			count = src.length;
			System.arraycopy(src, 0, tiles, 0, count);
		}
	}
	
	public final void copyFrom(MahjongHand src) {
		if(src == null || src.count <= 0) {
			throw new RuntimeException("src cards is empty !!!");
		} else if(src.count > maxNum) {
			throw new RuntimeException("maxNum exceeded！");
		} else {
			clear();
			setTiles(src.getTiles());
			chows = src.getChows();
			pongs = src.getPongs();
			kongs = src.getKongs();
			kongCount = src.kongCount;
			// Each meld counts as three tiles here, kongs included; e.g. two pongs and 8 loose
			// tiles need maxNum of at least 14.
			if(chows.getSize() * 3 + pongs.getSize() * 3 +
					kongs.getSize() * 3 + count > maxNum) {
				throw new RuntimeException("maxNum exceeded！");
			}
		}
	}
	
	public final void addTile(int code) {
		if( (code < 11 || code > 39 || (code % 10) == 0)
		&& (code <= 0 || code > 7) ) {
			throw new RuntimeException("mjCode error ! must be 1..7 or 11..19 or 21..29 or 31..39 ");
		} else if(count >= maxNum) {
			throw new RuntimeException("maxNum exceeded！");
		}
		tiles[count++] = code;
	}
	
	public final void pong(int code) {
		if(HandChecker.canPong(this, code)) {
			int index, time = 0;
			// Scanning from the end means removeAt only shifts tiles already passed, so lower
			// indexes stay valid; the loop stops after the second match.
			for(index = count - 1; index >= 0; index--) {
				if(tiles[index] == code) {
					removeAt(index);
					time++;
					if(time == 2) {
						break;
					}
				}
			}
			pongs.push(code);
		} else {
			throw new RuntimeException("cant't Peng !!!");
		}
	}
	
	public final void minKong(int code, boolean addedKong) {
		if(HandChecker.canKong(this, code, addedKong)) {
			// An existing pong of code is upgraded: setAt drops it from pongs by moving the top
			// pong into its slot. Otherwise three loose tiles are taken.
			int index = pongs.indexOf(code);
			if(index >= 0) {
				pongs.setAt(index);
			} else {
				byte time = 0;
				for(index = count - 1; index >= 0 && time != 3; index--) {
					if(tiles[index] == code) {
						removeAt(index);
						time++;
					}
				}
				if(time != 3) {
					throw new RuntimeException("MinGang error!!!");
				}
			}
			kongs.push(code);
			// Only this exposed-kong path adds to kongCount; concealedKong leaves it unchanged.
			kongCount++;
		} else {
			throw new RuntimeException("cant't MinGang !!!");
		}
	}
	
	public final void concealedKong(int code) {
		int[] kongCards = HandChecker.findConcealedKongs(this);
		// Only the first three entries of the HandChecker result are compared against code.
		if(kongCards[0] != code && kongCards[1] != code && kongCards[2] != code) {
			throw new RuntimeException("cant't AnGang !!!");
		} else {
			byte time = 0;
			for(int i = count - 1; i >= 0 && time != 4; i--) {
				if(tiles[i] == code) {
					removeAt(i);
					time++;
				}
			}
			if(time != 4) {
				throw new RuntimeException("AnGang error!!!");
			}
			kongs.push(code);
		}
	}
	
	public final void chow(int firstCode, int secondCode, int thirdCode) {
		// Needs three consecutive codes with the first above 10, so honours cannot form a chow;
		// e.g. 12, 13, 14 passes and 5, 6, 7 does not.
		if(firstCode + 1 != secondCode
		|| firstCode + 2 != thirdCode
		|| firstCode <= 10) {
			throw new RuntimeException("cant't eat !!!");
		} else if(countOf(firstCode) == 0
		|| countOf(secondCode) == 0
		|| countOf(thirdCode) == 0) {
			throw new RuntimeException("cant't eat !!!");
		} else {
			int foundFirst = 0, foundSecond = 0, foundThird = 0;
			for(int i = count - 1; i >= 0; i--) {
				if(foundFirst == 0 && tiles[i] == firstCode) {
					foundFirst = 1;
					removeAt(i);
				}
				if(foundSecond == 0 && tiles[i] == secondCode) {
					foundSecond = 1;
					removeAt(i);
				}
				if(foundThird == 0 && tiles[i] == thirdCode) {
					foundThird = 1;
					removeAt(i);
				}
			}
			// A chow is stored by its lowest code only.
			chows.push(firstCode);
		}
	}
	
	public final IntStack getPongs() {
		// A new stack is built, so callers can change it without touching this hand.
		IntStack clonePong = new IntStack(4);
		for(int i = 0; i < pongs.getSize(); i++) {
			clonePong.push(pongs.getAt(i));
		}
		return clonePong;
	}
	
	public final IntStack getKongs() {
		IntStack cloneKong = new IntStack(4);
		for(int i = 0; i < kongs.getSize(); i++) {
			cloneKong.push(kongs.getAt(i));
		}
		return cloneKong;
	}
	
	public final IntStack getChows() {
		IntStack cloneChow = new IntStack(4);
		for(int i = 0; i < chows.getSize(); i++) {
			cloneChow.push(chows.getAt(i));
		}
		return cloneChow;
	}
	
	public final int removeAt(int pos) {
		if(count <= 0) throw new RuntimeException("MahJongCards is empty !");
		else if(pos >= count || pos < 0) {
			throw new RuntimeException("The specified pos exceeds MahJongCards's num or less than 0!");
		} else {
			int removeCard = tiles[pos];
			// Tiles after pos shift left by one; e.g. with count 5 and pos 1, three tiles move,
			// and the old last slot now lies beyond count.
			int len = count - pos - 1;
			if(len > 0) System.arraycopy(tiles, pos + 1, tiles, pos, len);
			count--;
			return removeCard;
		}
	}

	public final int TileAt(int pos) {
		if(count <= 0) throw new RuntimeException("MahJongCards is empty !");
		else if(pos >= count || pos < 0) {
			throw new RuntimeException("The specified pos exceeds MahJongCards's num or less than 0!");
		} else return tiles[pos];
	}
	
	public final void sortTiles() {
		int i;
		// honour tiles (1..7) are shifted up so they sort after the suited tiles
		for(i = 0; i < count; i++) {
			if(tiles[i] < 10) tiles[i] += 100;
		}
		if(count > 1) insertionSort(tiles, 0, count - 1);
		// Sorted honours sit at 101..107, after the suited 11..39, and are restored here.
		for(i = 0; i < count; i++) {
			if(tiles[i] > 100) tiles[i] -= 100;
		}
	}
	
	public final void clear() {
		pongs.reset();
		kongs.reset();
		chows.reset();
		// The whole array is zeroed, not only the first count slots.
		for(int i = 0; i < tiles.length; i++) {
			tiles[i] = 0;
		}
		kongCount = 0;
		count = 0;
	}
	
	public final void shuffle() {
		// Only a full 136-tile set is shuffled; smaller hands keep their order.
		if(count < 136) return;
		
		Random rand = new Random();
		for (int i = 0; i < count; i++) {
			// Each slot takes a tile picked from itself and the slots after it; the shift keeps
			// the random value non-negative.
			int j = i + (rand.nextInt() >>> 1) % (count - i);

			int temp = tiles[i];
			tiles[i] = tiles[j];
			tiles[j] = temp;
		}
	}
	
	public final int[] getTiles() {
		if(count <= 0) return null;
		
		int[] cloneCards = new int[count];
		System.arraycopy(tiles, 0, cloneCards, 0, count);
		return cloneCards;
	}
	
	public final int indexOfTile(int code) {
		for(int i = 0; i < count; i++) {
			if(tiles[i] == code) {
				return i;
			}
		}
		return -1;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final int getKongCount() {
		return kongCount;
	}
	
	public final byte[] countTiles() {
		if(this.count <= 0)
			throw new RuntimeException("MahJongCards is empty !");
		byte count;
		// Indexed directly by tile code, so 40 slots cover codes up to 39.
		byte[] cards = new byte[40];
		int[] clone = new int[this.count];
		System.arraycopy(tiles, 0, clone, 0, this.count);
		insertionSort(clone, 0, clone.length - 1);
		
		// After sorting, each run of equal codes is counted once and the loop jumps past it; e.g.
		// 11, 11, 12 sets cards[11] = 2, then i moves by 2 and cards[12] = 1.
		for(int i = 0; i < clone.length; i += ( count > 0 ) ? count : 1 ) {
			count = 0;
			for(int j = i; j < clone.length; j++) {
				if( clone[i] < clone[j] ) break;
				else if( clone[i] == clone[j] ) count++;
			}
			cards[ clone[i] ] = count;
		}
		return cards;
	}
	
	public final byte countOf(int code) {
		if(this.count <= 0)
			throw new RuntimeException("MahJongCards is empty !");
		byte count = 0;
		for(int i = 0; i < this.count; i++) {
			if(tiles[i] == code) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Sorts data[0..end] ascending: elements greater than or equal to item shift right until its
	 * slot opens.
	 */
	public static void insertionSort(int data[], int start, int end) {
		for(int i = 1; i <= end; i++) {
			int item = data[i];
			int j = i - 1;
			for( ; j >= 0 && data[j] >= item; j--) {
				data[j + 1] = data[j];
			}
			if(j != i-1) data[j + 1] = item;
		}
	}
}
