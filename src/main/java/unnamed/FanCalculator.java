/*
 * Scores a winning mahjong hand as a list of fan indices 0–79. scoreHand rules out fans that the
 * hand's tile groups cannot reach, then calls checkFan on each remaining fan in ascending index
 * order. checkFan returns how many times one fan counts, and it can also write other fans' entries
 * in FAN_STATES, either excluding them or scoring them in advance; those writes stick because only
 * untouched entries are evaluated later. FAN_STATES, the scratch TILE_COUNTS and the returned
 * RESULT_LIST are static and reused, so each call overwrites the previous result and calls must
 * not overlap. fanName cuts a fan's name out of one comma-separated string, and fanWeights maps
 * fans to points.
 */
package unnamed;

public final class FanCalculator {
    /**
     * Eighty fan names separated by commas, with a comma at both ends, so the name of fan k lies
     * between comma k and comma k+1, counting from 0. The case labels in checkFan follow the same
     * order. Adding or removing a name shifts every later index, and NAME_OFFSETS, FAN_STATES, the
     * group tables and the bands in fanWeights must all change to match.
     */
    private static String FAN_NAMES = ",大四喜,大三元,绿一色,九莲宝灯,四杠,连七对,十三幺,清幺九,小四喜,小三元,字一色,四暗刻,一色双龙会,一色四同顺,一色四节高,一色四步高,三杠,混幺九,七对,七星不靠,全双刻,清一色,一色三同顺,一色三节高,全大,全中,全小,清龙,三色双龙会,一色三步高,全带五,三同刻,三暗刻,全不靠,组合龙,大于五,小于五,三风刻,花龙,推不倒,三色三同顺,三色三节高,无番胡,妙手回春,海底捞月,杠上开花,抢杠胡,碰碰胡,混一色,三色三步高,五门齐,全求人,双暗杠,双箭刻,全带幺,不求人,双明杠,胡绝张,箭刻,圈风刻,门风刻,门前清,平胡,四归一,双同刻,双暗刻,暗杠,断幺,一般高,喜相逢,连六,老少副,幺九刻,明杠,缺一门,无字,边张,坎张,单钓将,自摸,";
    /**
     * Positions of the 81 commas in FAN_NAMES, filled once by the static block. The length must
     * equal the comma count, or the static block writes past the array and class initialisation
     * fails.
     */
    private static int[] NAME_OFFSETS = new int[81];
    /**
     * One entry per fan for the scoreHand call in progress. Both scoreHand and checkFan write to
     * it, and the static block sizes it to 80.
     */
    private static byte[] FAN_STATES;
    /**
     * Fans that scoreHand pre-excludes when the whole hand, concealed and declared, holds no tile
     * from 1 to 4.
     */
    private static byte[] WIND_FANS = { 0, 8, 19, 33, 37, 50, 59, 60 };
    /**
     * Fans pre-excluded when the whole hand holds no tile from 5 to 7.
     */
    private static byte[] DRAGON_FANS = { 1, 9, 19, 33, 50, 53, 58 };
    /**
     * Fans pre-excluded as soon as the whole hand holds any tile from 1 to 7.
     */
    private static byte[] NO_HONOR_FANS = { 3, 5, 7, 12, 20, 21, 24, 25, 26, 28, 30, 35, 36, 62, 67, 75 };
    /**
     * Fans pre-excluded unless countSuits reports zero suits.
     */
    private static byte[] NO_SUIT_FANS = { 10 };
    /**
     * Fans pre-excluded unless countSuits reports exactly one suit. The table is only used to mark
     * entries, so its order does not matter.
     */
    private static byte[] ONE_SUIT_FANS = { 2, 5, 3, 12, 21, 48 };
    /**
     * Fans pre-excluded unless there are exactly two suits.
     */
    private static byte[] TWO_SUIT_FANS = { 74 };
    /**
     * Fans pre-excluded unless there are exactly three suits.
     */
    private static byte[] THREE_SUIT_FANS = { 6, 19, 28, 33, 34, 40, 41, 49, 50 };
    /**
     * Fans pre-excluded when the passed pongs list has fewer than four entries.
     */
    private static byte[] FOUR_PONG_FANS = { 0, 4, 7, 14, 17, 20, 47, 10 };
    /**
     * Fans pre-excluded when there are fewer than three pongs.
     */
    private static byte[] THREE_PONG_FANS = { 1, 8, 16, 23, 31, 32, 37, 41 };
    /**
     * Fans pre-excluded when there are fewer than two pongs.
     */
    private static byte[] TWO_PONG_FANS = { 9, 52, 53, 56, 64, 65 };
    /**
     * Fans pre-excluded when the pongs list is empty.
     */
    private static byte[] PONG_FANS = { 3, 58, 59, 60, 66, 72 };
    /**
     * Fans pre-excluded when the pongs list is not empty.
     */
    private static byte[] NO_PONG_FANS = { 5, 6, 12, 15, 19, 28, 33 };
    /**
     * Fans handled apart from the rest. The enableAll path pre-excludes every entry except 5 and
     * 18. The other path tries the entries from position 1 onward before evaluating anything else.
     */
    private static byte[] SPECIAL_HAND_FANS = { 5, 6, 18, 19, 33, 34 };
    /**
     * Major fans, in ascending order. In the enableAll path, the first of them that scores
     * excludes every entry after it in this table. In the other path, a matched special hand
     * excludes all of them that are still unevaluated. The order of this table therefore decides
     * which major fans can combine.
     */
    private static byte[] MAJOR_FANS = { 0, 1, 2, 3, 5, 6, 7, 8, 9, 12, 13, 18, 19, 28, 33, 34, 38, 40, 41, 49 };
    /**
     * Reused result stack, reset at the start of scoreHand and returned to the caller. A caller
     * that keeps the reference past the next call sees it change.
     */
    private static IntStack RESULT_LIST = new IntStack(20);
    /**
     * Scratch tile counts indexed by tile code 0–39. checkFan refills it from the concealed counts
     * on every call, so cases may change it freely.
     */
    private static byte[] TILE_COUNTS = new byte[40];
    static {
        // Records the position of every comma so that fanName can cut names with substring. For
        // the string as given, count ends at 81.
        int count = 0;
        for (int i = 0; i < FAN_NAMES.length(); i++) {
            if (FAN_NAMES.charAt(i) == ',') {
                NAME_OFFSETS[count++] = i;
            }
        }
        // The length matches the 80 names and the fan index range used by checkFan and fanWeights.
        FAN_STATES = new byte[80];
    }

    /**
     * Scores one winning hand. pongs, chows and eye are one split of the hand into sets and a
     * pair, lastTile is the winning tile, and the flags describe how the hand was won; hand
     * supplies the concealed counts and its own pong, chow and kong lists. With enableAll set, the
     * full rule set runs; otherwise only a hand that matches a special fan is scored. The return
     * value is the shared RESULT_LIST, holding each scored fan index once per count in ascending
     * order, and it is empty when nothing scored.
     */
    public static IntStack scoreHand(MahjongHand hand, IntStack pongs, IntStack chows, int eye, int lastTile, boolean enableAll, boolean isFirstTurn, boolean isSelfDrawn, boolean isKongDraw, int roundWind, int seatWind) {
        // Both the result list and every fan state are cleared first, because they survive from
        // the previous call.
        RESULT_LIST.reset();
        int i;
        for (i = 0; i < FAN_STATES.length; i++) FAN_STATES[i] = 0;

        if (enableAll) {
            // Check all fan rules, apply excluded rules, and repeat
            byte[] tiles = hand.countTiles();
            // Number of suits, 0 to 3, taken from the concealed tiles and the passed pongs and
            // chows. The four suit tables below are gated on it.
            byte colorCount = countSuits(hand, pongs, chows);
            byte result = 0;
            // Stays 0 until the first major fan scores, then becomes 1, so the major cut-off below
            // happens only once.
            int highestExcluded = 0;
            // Size of the passed pongs list; the pong tables below are gated on it.
            int pongCount = pongs.getSize();
            // countsCopy counts the whole hand and is used only for the honor tests below.
            // checkFan still receives the concealed counts in tiles.
            byte[] countsCopy = new byte[tiles.length];
            System.arraycopy(tiles, 0, countsCopy, 0, tiles.length);
            // The hand's own pong, chow and kong lists hold sets kept outside the concealed
            // counts; the comments below call them declared sets.
            IntStack handPongs = hand.getPongs();
            IntStack handChows = hand.getChows();
            IntStack handKongs = hand.getKongs();
            // Each declared pong adds three copies of its tile and each declared kong adds four.
            for (i = 0; i < handPongs.getSize(); i++) countsCopy[handPongs.getAt(i)] += 3;
            for (i = 0; i < handKongs.getSize(); i++) countsCopy[handKongs.getAt(i)] += 4;

            // A declared chow adds one copy of each of its three tiles. For example, a chow
            // starting at 23 adds one each to 23, 24 and 25.
            for (i = 0; i < handChows.getSize(); i++) {
                countsCopy[handChows.getAt(i)]++;
                countsCopy[handChows.getAt(i)+1]++;
                countsCopy[handChows.getAt(i)+2]++;
            }

            // With no tile from 1 to 4 anywhere in the hand, every fan in WIND_FANS is marked
            // excluded.
            result = (byte) (countsCopy[1] + countsCopy[2] + countsCopy[3] + countsCopy[4]);
            if (result == 0) for (i = 0; i < WIND_FANS.length; i++) FAN_STATES[WIND_FANS[i]] = -1;

            result = (byte) (countsCopy[5] + countsCopy[6] + countsCopy[7]);
            if (result == 0) for (i = 0; i < DRAGON_FANS.length; i++) FAN_STATES[DRAGON_FANS[i]] = -1;

            // Any tile from 1 to 7 rules out the fans listed in NO_HONOR_FANS.
            result = (byte) (countsCopy[1] + countsCopy[2] + countsCopy[3] + countsCopy[4] + countsCopy[5] + countsCopy[6] + countsCopy[7]);
            if (result > 0) for (i = 0; i < NO_HONOR_FANS.length; i++) FAN_STATES[NO_HONOR_FANS[i]] = -1;

            // For any colorCount from 0 to 3, exactly one of the four suit tables survives. For
            // example, colorCount 2 excludes NO_SUIT_FANS, ONE_SUIT_FANS and THREE_SUIT_FANS and
            // leaves fan 74 open.
            if (colorCount != 0) for (i = 0; i < NO_SUIT_FANS.length; i++) FAN_STATES[NO_SUIT_FANS[i]] = -1;

            if (colorCount != 1) for (i = 0; i < ONE_SUIT_FANS.length; i++) FAN_STATES[ONE_SUIT_FANS[i]] = -1;

            if (colorCount != 2) for (i = 0; i < TWO_SUIT_FANS.length; i++) FAN_STATES[TWO_SUIT_FANS[i]] = -1;

            if (colorCount != 3) for (i = 0; i < THREE_SUIT_FANS.length; i++) FAN_STATES[THREE_SUIT_FANS[i]] = -1;

            // The pong gates add up. With two pongs, FOUR_PONG_FANS and THREE_PONG_FANS are
            // excluded, TWO_PONG_FANS and PONG_FANS stay open, and NO_PONG_FANS is excluded
            // because the count is not zero. A fan listed in several tables is excluded if any one
            // of its gates fails.
            if (pongCount < 4) for (i = 0; i < FOUR_PONG_FANS.length; i++) FAN_STATES[FOUR_PONG_FANS[i]] = -1;

            if (pongCount < 3) for (i = 0; i < THREE_PONG_FANS.length; i++) FAN_STATES[THREE_PONG_FANS[i]] = -1;

            if (pongCount < 2) for (i = 0; i < TWO_PONG_FANS.length; i++) FAN_STATES[TWO_PONG_FANS[i]] = -1;

            if (pongCount <= 0) for (i = 0; i < PONG_FANS.length; i++) FAN_STATES[PONG_FANS[i]] = -1;

            if (pongCount != 0) for (i = 0; i < NO_PONG_FANS.length; i++) FAN_STATES[NO_PONG_FANS[i]] = -1;

            // Leaves fans 5 and 18 open and marks 6, 19, 33 and 34 as excluded. Nothing sets an
            // entry back to 0, so the loop below never calls checkFan for those four in this path.
            for (i = 0; i < SPECIAL_HAND_FANS.length; i++)
                if (SPECIAL_HAND_FANS[i] != 5 && SPECIAL_HAND_FANS[i] != 18) FAN_STATES[SPECIAL_HAND_FANS[i]] = -1;

            // FAN_STATES holds three states: 0 means not evaluated yet, -1 means excluded or
            // not reached, and a positive value is how many times the fan counts. Each pass
            // evaluates the lowest unevaluated fan, so fans are visited in index order. The loop
            // ends once no 0 is left.
            while (true) {
                // Picks the lowest fan still at 0. Fans that an earlier check set to -1 or to a
                // positive count are skipped here, and their values stand.
                int fanIndex = -1;
                for (i = 0; i < FAN_STATES.length; i++) {
                    if (FAN_STATES[i] == 0) {
                        fanIndex = i;
                        break;
                    }
                }
                // Once no fan is left to evaluate, each positive state is pushed that many times;
                // for example, state 2 for fan 68 pushes 68 twice. The decrement leaves the entry
                // at 0, and the next call clears it anyway.
                if (fanIndex == -1) {
                    for (i = 0; i < FAN_STATES.length; i++)
                        while (FAN_STATES[i] > 0) {
                            FAN_STATES[i]--;
                            RESULT_LIST.push(i);
                        }
                    return RESULT_LIST;
                }

                // Besides storing this fan's own result, checkFan may write entries of other fans.
                // Entries with higher indices are then skipped by the search above. A lower entry
                // can also be overwritten after its own check, as case 18 does for fan 7.
                FAN_STATES[fanIndex] = checkFan(fanIndex, hand, tiles, pongs, chows, eye, lastTile, colorCount, isFirstTurn, isSelfDrawn, isKongDraw, roundWind, seatWind);
                // This is the cut-off for major fans. If the fan that just scored sits at position
                // p in MAJOR_FANS, result becomes p+1 and every later entry is excluded. For
                // example, fan 9 is at position 8, so result is 9 and positions 9–19 (fans 12
                // through 49) are excluded. Fan 49 is the last entry, so its result of 20 excludes
                // nothing. A positive fan that is not in the table leaves highestExcluded at 0, so
                // a later major fan can still trigger the cut-off.
                if (highestExcluded == 0 && FAN_STATES[fanIndex] > 0) {
                    result = -1;
                    for (i = 0; i < MAJOR_FANS.length; i++) {
                        if (fanIndex == MAJOR_FANS[i]) {
                            result = (byte) (i+1);
                            highestExcluded = 1;
                            break;
                        }
                    }
                    if (result > 0 && result < MAJOR_FANS.length) for (i = result; i < MAJOR_FANS.length; i++) FAN_STATES[MAJOR_FANS[i]] = -1;
                }
            }
        } else {
            // Try the special-shape hands first; the remaining fans are only evaluated when one of them applies
            byte[] tiles = hand.countTiles();
            // The same suit count as in the other path, passed to every check.
            byte colorCount = countSuits(hand, pongs, chows);
            byte result = -1;
            // The loop starts at 1, so SPECIAL_HAND_FANS[0] (fan 5) is not tried here. After a
            // break, i still points at the matching entry, and the write below relies on that.
            for (i = 1; i < SPECIAL_HAND_FANS.length; i++) {
                // A failed probe returns -1 without storing it, so that fan's entry stays 0. The
                // probed cases write other entries only after their own test has passed.
                result = checkFan(SPECIAL_HAND_FANS[i], hand, tiles, pongs, chows, eye, lastTile, colorCount, isFirstTurn, isSelfDrawn, isKongDraw, roundWind, seatWind);
                if (result > 0) break;
            }
            // When a special fan matched, every major fan still at 0 is excluded. This includes
            // the special fans that failed or were never tried, since all of 6, 18, 19, 33 and 34
            // are in MAJOR_FANS. It also wipes the matched fan's own entry, which is why its
            // result is written back afterwards.
            if (result > 0) {
                for (int k = 0; k < MAJOR_FANS.length; k++)
                    if (FAN_STATES[MAJOR_FANS[k]] == 0) FAN_STATES[MAJOR_FANS[k]] = -1;
                FAN_STATES[SPECIAL_HAND_FANS[i]] = result;
                // Evaluates the remaining fans in ascending order like the other path, but without
                // the group tables or the major cut-off.
                while (true) {
                    int fanIndex = -1;
                    for (i = 0; i < FAN_STATES.length; i++) {
                        if (FAN_STATES[i] == 0) {
                            fanIndex = i;
                            break;
                        }
                    }
                    if (fanIndex == -1) break;

                    FAN_STATES[fanIndex] = checkFan(fanIndex, hand, tiles, pongs, chows, eye, lastTile, colorCount, isFirstTurn, isSelfDrawn, isKongDraw, roundWind, seatWind);
                }
                // Expands the positive states into RESULT_LIST in the same way as the enableAll
                // path.
                for (i = 0; i < FAN_STATES.length; i++)
                    while (FAN_STATES[i] > 0) {
                        FAN_STATES[i]--;
                        RESULT_LIST.push(i);
                    }
            }
            // When no special fan matched, nothing was pushed and the list is returned empty.
            return RESULT_LIST;
        }
    }

    /**
     * Returns the text between the comma before a fan's name and the comma after it. For fan 0,
     * that runs from position 1 up to the second comma. Indices 0–79 are valid; 80 would read past
     * NAME_OFFSETS.
     */
    public static String fanName(int fanIndex) {
        return FAN_NAMES.substring(NAME_OFFSETS[fanIndex] + 1, NAME_OFFSETS[fanIndex+1]);
    }

    /**
     * Check for the specified fan, marking the fans it excludes or implies
     * @param i         Fan index to check
     * @param hand      Player's current hand
     * @param tiles     Tile counts of the concealed part of the hand
     * @param pongs     List of the hand's pongs
     * @param chows     List of the hand's chows
     * @param eye       Eye of the hand, 0 if there is none
     * @param lastTile  Winning tile
     * @param colorCount Number of suits in the hand
     * @param isFirstTurn 'true' if the win happens on the first turn
     * @param isSelfDrawn 'true' if the winning tile was self-drawn
     * @param isKongDraw 'true' if the winning tile was drawn after a kong
     * @param roundWind Current round wind
     * @param seatWind  Player's seat wind
     * @return          -1 if the fan is not reached, otherwise how many times it counts
     */
    private static byte checkFan(int i, MahjongHand hand, byte[] tiles, IntStack pongs, IntStack chows, int eye, int lastTile, byte colorCount, boolean isFirstTurn, boolean isSelfDrawn, boolean isKongDraw, int roundWind, int seatWind) {
        // Stays -1 unless the case's test passes, in which case it becomes a count, usually 1.
        byte result = -1;
        int j;
        // Works on a copy, so cases that subtract tiles or add declared sets leave the caller's
        // tiles array alone; case 34 still reads that array unchanged. tiles must not be longer
        // than 40, or the copy throws.
        System.arraycopy(tiles, 0, TILE_COUNTS, 0, tiles.length);
        // These are the sizes of the passed split. Several cases instead ask hand for its declared
        // lists, which is a different set of sets.
        int pongCount = pongs.getSize();
        int chowCount = chows.getSize();

        switch (i) {
            // Case 0 needs a pong of each of the tiles 1, 2, 3 and 4 in the passed pongs.
            case 0:
                // 大四喜
                if (pongs.indexOf(1) >= 0 && pongs.indexOf(2) >= 0 && pongs.indexOf(3) >= 0 && pongs.indexOf(4) >= 0) {
                    result = 1;
                    // All seven fans have higher indices, so marking them -1 here means they are
                    // never checked in this call.
                    byte[] lst = {59, 60, 37, 47, 8, 72, 74};
                    for (byte b : lst) FAN_STATES[b] = -1;
                }
                break;
            // Case 1 needs pongs of 5, 6 and 7, and it closes four higher fans.
            case 1:
                // 大三元
                if (pongs.indexOf(5) >= 0 && pongs.indexOf(6) >= 0 && pongs.indexOf(7) >= 0) {
                    result = 1;
                    FAN_STATES[74] = FAN_STATES[58] = FAN_STATES[53] = FAN_STATES[9] = -1;
                }
                break;
            // Case 2 passes only when every concealed tile, every pong and every chow stays within
            // tiles 6, 32, 33, 34, 36 and 38. The only chow accepted starts at 32, since 32-33-34
            // is the only run of three inside that set.
            case 2:
                // 绿一色
                result = 1;
                for (j = 0; j < TILE_COUNTS.length; j++) {
                    if (TILE_COUNTS[j] != 0 && j != 32 && j != 33 && j != 34 && j != 36 && j != 38 && j != 6) {
                        result = -1;
                        break;
                    }
                }
                if (result == 1) {
                    for (j = 0; j < pongCount; j++) {
                        int pTile = pongs.getAt(j);
                        if (pTile != 32 && pTile != 33 && pTile != 34 && pTile != 36 && pTile != 38 && pTile != 6) {
                            result = -1;
                            break;
                        }
                    }
                }
                if (result == 1) {
                    for (j = 0; j < chowCount; j++) {
                        if (chows.getAt(j) != 32) {
                            result = -1;
                            break;
                        }
                    }
                }
                if (result == 1) {
                    FAN_STATES[74] = FAN_STATES[48] = -1;
                }
                break;
            // Case 3 needs a one-suit hand and a winning tile from 11 upward.
            case 3:
                // 九莲宝灯
                if (colorCount == 1 && lastTile >= 11) {
                    result = 1;
                    // The winning tile is removed first. The remaining concealed counts must then
                    // be exactly 3 of rank 1, 1 of each rank from 2 to 8, and 3 of rank 9, so the
                    // winning tile can be any rank of the suit.
                    TILE_COUNTS[lastTile]--;
                    // The suit's bounds come from the winning tile. For lastTile 25, bound1 = 25 -
                    // 5 + 1 = 21 and bound2 = 29.
                    int bound1 = lastTile - lastTile % 10 + 1;
                    int bound2 = bound1 + 8;
                    for (j = bound1; j <= bound2; j++) {
                        if (j != bound1 && j != bound2) {
                            if (TILE_COUNTS[j] != 1) {
                                result = -1;
                                break;
                            }
                        } else {
                            if (TILE_COUNTS[j] != 3) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        byte[] lst = {21, 55, 61, 74, 75, 76, 77, 78};
                        for (byte b : lst) FAN_STATES[b] = -1;
                        // Fan 72 is forced on for a winning tile of rank 2, 5 or 8 and off
                        // otherwise. Because it has a higher index, it keeps this value instead of
                        // being checked.
                        if ((lastTile % 10) == 2 || (lastTile % 10) == 5 || (lastTile % 10) == 8) {
                            FAN_STATES[72] = 1;
                        } else FAN_STATES[72] = -1;
                    }
                }
                break;
            // Case 4 counts the hand's kongs rather than the passed pongs.
            case 4:
                // 四杠
                if (hand.getKongs().getSize() == 4) {
                    result = 1;
                    byte[] lst = {16, 47, 52, 56, 66, 73, 78};
                    for (byte b : lst) FAN_STATES[b] = -1;
                }
                break;
            // Case 5 needs one suit, four chows in the passed split and no declared sets at all.
            case 5:
                // 连七对
                if (colorCount == 1 && chowCount == 4 && hand.getChows().getSize() == 0 && hand.getKongs().getSize() == 0 && hand.getPongs().getSize() == 0) {
                    int startTile = 0;
                    // The lowest concealed tile must be a suit tile of rank 1–3, so that seven
                    // consecutive ranks fit. For startTile 13, tiles 13 through 19 must each have
                    // a count of 2.
                    for (j = 0; j < TILE_COUNTS.length; j++) {
                        if (TILE_COUNTS[j] != 0) {
                            startTile = j;
                            break;
                        }
                    }
                    if (startTile >= 11 && (startTile % 10) < 4) {
                        result = 1;
                        for (j = startTile; j < startTile + 7; j++) {
                            if (TILE_COUNTS[j] != 2) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        // Every fan after 5 is closed, so the only fans that can join it are 43,
                        // 44 or 79, chosen below by isFirstTurn and isSelfDrawn.
                        for (j = i+1; j < FAN_STATES.length; j++) FAN_STATES[j] = -1;
                        if (isFirstTurn) {
                            if (isSelfDrawn) FAN_STATES[43] = 1;
                            else FAN_STATES[44] = 1;
                        } else {
                            if (isSelfDrawn) FAN_STATES[79] = 1;
                        }
                    }
                }
                break;
            // Case 6 needs no pongs or chows, at least one each of 11, 19, 21, 29, 31 and 39, and
            // at least one of every tile from 1 to 7.
            case 6:
                // 十三幺
                if (pongCount == 0 && chows.getSize() == 0 && TILE_COUNTS[11] > 0 && TILE_COUNTS[19] > 0 && TILE_COUNTS[21] > 0 && TILE_COUNTS[29] > 0 && TILE_COUNTS[31] > 0 && TILE_COUNTS[39] > 0) {
                    int count = 0;
                    for (j = 1; j < 8; j++) count += TILE_COUNTS[j] > 0 ? 1 : 0;
                    if (count == 7) {
                        result = 1;
                        // As in case 5, every later fan closes, and only 43, 44 or 79 can be set
                        // by the flags.
                        for (j = i+1; j < FAN_STATES.length; j++) FAN_STATES[j] = -1;
                        if (isFirstTurn) {
                            if (isSelfDrawn) FAN_STATES[43] = 1;
                            else FAN_STATES[44] = 1;
                        } else {
                            if (isSelfDrawn) FAN_STATES[79] = 1;
                        }
                    }
                }
                break;
            // Case 7 needs four pongs and an eye from 11 upward of rank 1 or 9. Every pong must be
            // a suit tile of rank 1 or 9; the test for 7 or below rules out the tiles from 1 to 7.
            case 7:
                // 清幺九
                if (pongCount == 4 && eye >= 11 && (eye % 10 == 1 || eye % 10 == 9)) {
                    result = 1;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) <= 7 || (pongs.getAt(j) % 10 != 1 && pongs.getAt(j) % 10 != 9)) {
                            result = -1;
                            break;
                        }
                    }
                }
                if (result == 1) {
                    byte[] lst = {47, 75, 17, 54, 72};
                    for (byte b : lst) FAN_STATES[b] = -1;
                }
                break;
            // Case 8 needs an eye from 1–4 and at least three pongs from 1–4.
            case 8:
                // 小四喜
                if (eye > 0 && eye <= 4) {
                    int windCount = 0;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) > 0 && pongs.getAt(j) <= 4) windCount++;
                    }
                    if (windCount >= 3) {
                        result = 1;
                        FAN_STATES[74] = FAN_STATES[72] = FAN_STATES[37] = -1;
                    }
                }
                break;
            // Case 9 needs an eye from 5–7 and at least two pongs from 5–7.
            case 9:
                // 小三元
                if (eye >= 5 && eye <= 7) {
                    int dragonCount = 0;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) >= 5 && pongs.getAt(j) <= 7) dragonCount++;
                    }
                    if (dragonCount >= 2) {
                        result = 1;
                        FAN_STATES[74] = FAN_STATES[53] = FAN_STATES[58] = -1;
                    }
                }
                break;
            // Case 10 needs no chows and zero suits, and its concealed scan rejects any tile from
            // 11 upward.
            case 10:
                // 字一色
                if (chows.getSize() == 0 && colorCount == 0) {
                    result = 1;
                    // No suit tiles
                    for (j = 11; j < 40; j++) {
                        if (TILE_COUNTS[j] != 0) {
                            result = -1;
                            break;
                        }
                    }
                    if (result < 0) {   // Check pongs
                        for (j = 0; j < pongCount; j++)
                            if (pongs.getAt(j) >= 11) {
                                result = -1;
                                break;
                            }
                    }
                    if (result == 1) {
                        byte[] lst = {47, 17, 54, 72, 74};
                        for (byte b : lst) FAN_STATES[b] = -1;
                    }
                }
                break;
            // Case 11 counts concealed pongs: the passed pongs, minus the declared pongs, minus
            // hand.getKongCount(), and minus one more when a discard completed one of the pongs.
            // For example, four pongs with none declared, won on a discard that completes one of
            // them, gives 4 - 0 - 0 - 1 = 3, which fails.
            case 11:
                // 四暗刻
                if (pongCount == 4) {
                    int pongCheck = pongCount - hand.getPongs().getSize() - hand.getKongCount();
                    if (!isSelfDrawn && pongs.indexOf(lastTile) >= 0) {
                        pongCheck--;
                    }
                    if (pongCheck == 4) {
                        result = 1;
                        FAN_STATES[65] = FAN_STATES[55] = FAN_STATES[47] = FAN_STATES[61] = FAN_STATES[32] = -1;
                    }
                }
                break;
            // Case 12 needs a rank-5 eye from 15 upward, no pongs, and exactly two chows starting
            // at each of ranks 1 and 7 of the eye's suit. For eye 25 that means countOf(21) == 2
            // and countOf(27) == 2.
            case 12:
                // 一色双龙会
                if (eye >= 15 && (eye % 10) == 5 && pongCount == 0) {
                    int colorBase = eye - (eye % 10);
                    if (chows.countOf(colorBase + 1) == 2 && chows.countOf(colorBase + 7) == 2) {
                        result = 1;
                    }
                }
                if (result == 1) {
                    byte[] lst = {62, 18, 21, 68, 71, 74, 75};
                    for (byte b : lst) FAN_STATES[b] = -1;
                }
                break;
            // Case 13 needs no declared pongs or kongs. Declared chows are added back into the
            // scratch counts so the check sees the whole hand.
            case 13:
                // 一色四同顺
                if (hand.getKongs().getSize() == 0 && hand.getPongs().getSize() == 0) {
                    IntStack chowsTiles = hand.getChows();
                    for (j = 0; j < chowsTiles.getSize(); j++) {
                        int tile = chowsTiles.getAt(j);
                        TILE_COUNTS[tile]++;
                        TILE_COUNTS[tile+1]++;
                        TILE_COUNTS[tile+2]++;
                    }
                    int eyeTile = 0;
                    int bound = 0;
                    // eyeTile ends as the highest tile with a count of 2. bound ends as the
                    // highest suit tile that starts three consecutive counts of 4. Four identical
                    // chows starting at 13 give counts of 4 at 13, 14 and 15, so bound is 13. The
                    // j+2 < 40 test keeps the look-ahead inside the array.
                    for (j = 0; j < TILE_COUNTS.length; j++) {
                        if (TILE_COUNTS[j] == 2) eyeTile = j;
                        else if (TILE_COUNTS[j] == 4 && j+2 < 40 && j >= 11) {
                            if (TILE_COUNTS[j] == TILE_COUNTS[j+1] && TILE_COUNTS[j] == TILE_COUNTS[j+2]) {
                                bound = j;
                            }
                        }
                    }
                    if (bound > 0 && eyeTile > 0) {
                        result = 1;
                        byte[] lst = {23, 22, 68, 63, 74};
                        for (byte b : lst) FAN_STATES[b] = -1;
                        // Fan 54 is set on when the repeated chow starts at rank 1 or 7.
                        if ((bound % 10) == 1 || (bound % 10) == 7) {
                            FAN_STATES[54] = 1;
                        }
                        FAN_STATES[77] = FAN_STATES[76] = -1;

                        // On top of the fans listed above, all four pong tables are closed too.
                        byte[] arr = FOUR_PONG_FANS;
                        for (j = 0; j < arr.length; j++) FAN_STATES[arr[j]] = -1;
                        arr = THREE_PONG_FANS;
                        for (j = 0; j < arr.length; j++) FAN_STATES[arr[j]] = -1;
                        arr = TWO_PONG_FANS;
                        for (j = 0; j < arr.length; j++) FAN_STATES[arr[j]] = -1;
                        arr = PONG_FANS;
                        for (j = 0; j < arr.length; j++) FAN_STATES[arr[j]] = -1;
                    }
                }
                break;
            // Case 14 passes the four pong tiles to MahjongHand.insertionSort. The neighbour test
            // that follows needs them in ascending order, with each step exactly 1; for example,
            // 22, 23, 24, 25 passes. The test against 10 is applied only to the upper tile of each
            // neighbouring pair.
            case 14:
                // 一色四节高
                if (pongCount == 4) {
                    result = 1;
                    int[] pongTilesCopy = new int[4];
                    for (j = 0; j < pongCount; j++) pongTilesCopy[j] = pongs.getAt(j);
                    MahjongHand.insertionSort(pongTilesCopy, 0, 3);
                    for (j = pongCount-1; j > 0; j--) {
                        if (pongTilesCopy[j] < 10 || (pongTilesCopy[j]-pongTilesCopy[j-1] != 1)) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[74] = FAN_STATES[23] = FAN_STATES[47] = FAN_STATES[22] = -1;
                    }
                }
                break;
            // Case 15 passes the four chow starts through the same sort before the step test.
            case 15:
                // 一色四步高
                if (chows.getSize() == 4) {
                    result = 1;
                    int[] chowTilesCopy = new int[4];
                    for (j = 0; j < chowCount; j++) chowTilesCopy[j] = chows.getAt(j);
                    MahjongHand.insertionSort(chowTilesCopy, 0, 3);
                    int diff;
                    for (j = chowCount-1; j > 0; j--) {
                        diff = chowTilesCopy[j] - chowTilesCopy[j-1];
                        // Neighbouring chow starts must all differ by 1 or all by 2. For example,
                        // 11, 12, 13, 14 and 11, 13, 15, 17 both pass.
                        if (diff != 1 && diff != 2 || diff != chowTilesCopy[1] - chowTilesCopy[0]) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[74] = FAN_STATES[29] = -1;
                        FAN_STATES[71] = FAN_STATES[70] = -1;
                    }
                }
                break;
            // Case 16 needs exactly three kongs in the hand and closes the lower kong and
            // concealed-set fans.
            case 16:
                // 三杠
                if (hand.getKongs().getSize() == 3) {
                    result = 1;
                    byte[] st = {52, 56, 66, 73};
                    for (byte b : st) FAN_STATES[b] = -1;
                }
                break;
            // Case 17 needs four pongs. The eye must be from 1–7 or of rank 1 or 9, and so must
            // each pong.
            case 17:
                // 混幺九
                if (pongCount == 4 && (eye > 0 && eye <= 7 || eye % 10 == 1 || eye % 10 == 9)) {
                    result = 1;
                    for (j = pongCount-1; j >= 0; j--) {
                        if (!(pongs.getAt(j) > 0 && pongs.getAt(j) <= 7) && (pongs.getAt(j) % 10 != 1) && (pongs.getAt(j) % 10 != 9)) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[72] = FAN_STATES[54] = FAN_STATES[47] = -1;
                    }
                }
                break;
            // Case 18 needs no declared sets and an even count for every concealed tile from 1 to
            // 39. A count of 4 passes as two pairs.
            case 18:
                // 七对
                if (hand.getKongs().getSize() == 0 && hand.getChows().getSize() == 0 && hand.getPongs().getSize() == 0) {
                    result = 1;
                    boolean is147 = true;
                    for (j = 1; j < 40; j++) {
                        if (TILE_COUNTS[j] != 0) {
                            if (TILE_COUNTS[j] % 2 != 0) {
                                result = -1;
                                break;
                            }
                            // is147 stays true only if every pair is a suit tile of rank 1 or 9.
                            if (j < 10 || ((j%10) != 1 && (j%10) != 9)) is147 = false;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[61] = FAN_STATES[78] = FAN_STATES[55] = -1;
                        FAN_STATES[65] = FAN_STATES[32] = FAN_STATES[68] = -1;
                        // Fan 7 has a lower index and was already evaluated, so this write
                        // overrides its result. That includes a -1 from FOUR_PONG_FANS in the
                        // enableAll path.
                        if (is147) {
                            // Only terminal pairs: also counts 清幺九
                            FAN_STATES[7] = 1;
                        }
                    }
                }
                break;
            // Case 19 needs no eye, exactly one of each tile from 1 to 7, and no suit tile more
            // than once.
            case 19:
                // 七星不靠
                if (eye == 0) {
                    result = 1;
                    for (j = 1; j < 8; j++) {
                        if (TILE_COUNTS[j] != 1) {
                            result = -1;
                            break;
                        }
                    }
                    for (j = 11; j < 40; j++) {
                        if (TILE_COUNTS[j] >= 2) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        // Find the suit holding each of the 147, 258 and 369 knitted sets
                        int allowanceF = 0, allowanceG = 0, allowanceH = 0;
                        int totalJ = 0, totalK = 0, totalL = 0;
                        int startJ = 0, startK = 0, startL = 0;
                        // Each group of ranks (1-4-7, 2-5-8, 3-6-9) takes the first suit holding
                        // any of its ranks. The group totals must add to 7, making 14 with the
                        // seven single tiles from 1 to 7, and the three suit bases must add to 60,
                        // as 10 + 20 + 30 does. For example, 11, 14, 22, 25, 28, 33, 39 gives
                        // bases 10, 20, 30 and totals 2, 3, 2.
                        for (j = 10; j < 40; j+=10) {
                            if (allowanceF == 0) {
                                startJ = j;
                                totalJ = TILE_COUNTS[j+1] + TILE_COUNTS[j+4] + TILE_COUNTS[j+7];
                                allowanceF = totalJ;
                            }
                            if (allowanceG == 0) {
                                startK = j;
                                totalK = TILE_COUNTS[j+2] + TILE_COUNTS[j+5] + TILE_COUNTS[j+8];
                                allowanceG = totalK;
                            }
                            if (allowanceH == 0) {
                                startL = j;
                                totalL = TILE_COUNTS[j+3] + TILE_COUNTS[j+6] + TILE_COUNTS[j+9];
                                allowanceH = totalL;
                            }
                        }
                        if (allowanceF == 0 || allowanceG == 0 || allowanceH == 0 || allowanceF+allowanceG+allowanceH != 7 || (startJ + startK + startL) != 60) result = -1;

                        if (result == 1) {
                            byte[] st = {50, 55, 78, 33, 61};
                            for (byte b : st) FAN_STATES[b] = -1;
                        }
                    }
                }
                break;
            // Case 20 needs four pongs, an even eye code and even pong codes. For example, pongs
            // 12, 24, 26, 38 with eye 14 pass.
            case 20:
                // 全双刻
                if (pongCount == 4 && (eye % 2) == 0) {
                    result = 1;
                    for (j = pongCount-1; j >= 0; j--) {
                        if ((pongs.getAt(j) % 2) != 0) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        byte[] st = {75, 47, 67};
                        for (byte b : st) FAN_STATES[b] = -1;
                    }
                }
                break;
            // Case 21 checks only for a single suit. In the enableAll path, NO_HONOR_FANS already
            // holds 21, so there a hand with any tile from 1 to 7 never reaches this case.
            case 21:
                // 清一色
                if (colorCount == 1) {
                    result = 1;
                    FAN_STATES[75] = FAN_STATES[74] = -1;
                }
                break;
            // Case 22 looks for a chow start from 11 upward that appears three times. Checking the
            // first two positions is enough: with three equal starts among three or four chows, at
            // least one of them sits at position 0 or 1.
            case 22:
                // 一色三同顺
                if (chows.getSize() >= 3) {
                    for (j = 0; j < 2; j++) {
                        int baseTile = chows.getAt(j);
                        if (baseTile >= 11 && chows.countOf(baseTile) == 3) {
                            result = 1;
                            break;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[68] = FAN_STATES[23] = -1;
                    }
                }
                break;
            // Case 23 accepts a suit pong whose tile, tile+1 and tile+2 occur equally often among
            // the pongs, for example 15, 16 and 17.
            case 23:
                // 一色三节高
                if (pongCount >= 3) {
                    for (j = 0; j < pongCount; j++) {
                        int baseTile = pongs.getAt(j);
                        int result1 = pongs.countOf(baseTile);
                        int result2 = pongs.countOf(baseTile+1);
                        int result3 = pongs.countOf(baseTile+2);
                        if (baseTile >= 11 && (result1 == result2 && result2 == result3)) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 24 needs the eye, every pong and every chow start at rank 7 or above. For
            // chows, that allows only the 7-8-9 run.
            case 24:
                // 全大
                if (eye >= 17 && (eye % 10) >= 7) {
                    result = 1;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) < 17 || (pongs.getAt(j) % 10) < 7) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < chowCount; j++) {
                            if (chows.getAt(j) < 17 || (chows.getAt(j) % 10) < 7) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = FAN_STATES[35] = -1;
                        FAN_STATES[26] = FAN_STATES[25] = -1;
                    }
                }
                break;
            // Case 25 needs the eye and pongs at ranks 4–6, and chows starting at rank 4, which is
            // the 4-5-6 run.
            case 25:
                // 全中
                if (eye >= 14 && (eye % 10) >= 4 && (eye % 10) <= 6) {
                    result = 1;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) < 14 || pongs.getAt(j) % 10 < 4 || pongs.getAt(j) % 10 > 6) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < chowCount; j++) {
                            if (chows.getAt(j) < 14 || (chows.getAt(j) % 10) != 4) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = FAN_STATES[67] = FAN_STATES[26] = -1;
                    }
                }
                break;
            // Case 26 needs the eye and pongs at ranks 1–3. Chows must start at rank 1, because
            // the test rejects any start above rank 1.
            case 26:
                // 全小
                if (eye >= 11 && (eye % 10) <= 3) {
                    result = 1;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) < 11 || pongs.getAt(j) % 10 > 3) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < chowCount; j++) {
                            if (chows.getAt(j) < 11 || (chows.getAt(j) % 10) > 1) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = FAN_STATES[36] = -1;
                    }
                }
                break;
            // Case 27 takes the chow at position 0 or 1 as the low run and needs chows starting 3
            // and 6 higher, for example 21, 24 and 27.
            case 27:
                // 清龙
                if (chowCount >= 3) {
                    for (j = 0; j < 2; j++) {
                        int baseTile = chows.getAt(j);
                        int result1 = chows.countOf(baseTile+3);
                        int result2 = chows.countOf(baseTile+6);
                        if (baseTile >= 11 && (result1 > 0 && result2 > 0)) {
                            result = 1;
                            break;
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[71] = FAN_STATES[70] = -1;
                    }
                }
                break;
            // Case 28 needs four chows and a rank-5 suit eye. Among the first three chows, each
            // rank-1 start with exactly one rank-7 chow in the same suit records that suit's base,
            // at most two of them. The two bases plus the eye's base must equal 60. For example,
            // chows 11, 17, 21, 27 with eye 35 give 10 + 20 + 30.
            case 28:
                // 三色双龙会
                if (chows.getSize() == 4 && (eye % 10) == 5 && eye >= 11) {
                    int colorDanLong1 = 0;
                    int colorDanLong2 = 0;
                    int colorZuHe = eye - (eye % 10);
                    for (j = 0; j < 3; j++) {
                        int chowTile = chows.getAt(j);
                        if ((chowTile % 10) == 1 && chows.countOf(chowTile + 6) == 1) {
                            if (colorDanLong1 == 0) colorDanLong1 = chowTile-(chowTile % 10);
                            else if (colorDanLong2 == 0) colorDanLong2 = chowTile-(chowTile % 10);
                        }
                    }
                    if (colorDanLong1 + colorDanLong2 + colorZuHe == 60) {
                        result = 1;
                        byte[] st = {69, 71, 75, 62, 68};
                        for (byte b : st) FAN_STATES[b] = -1;
                    }
                }
                break;
            // Case 29 starts from the chow at position 0 or 1 and needs two more chows stepping up
            // by 1 each or by 2 each, for example 13, 14, 15 or 13, 15, 17.
            case 29:
                // 一色三步高
                if (chows.getSize() >= 3) {
                    for (j = 0; j < 2; j++) {
                        int baseTile = chows.getAt(j);
                        if (baseTile >= 11 && ((chows.countOf(baseTile+1) == 1 && chows.countOf(baseTile+2) == 1) || (chows.countOf(baseTile+2) == 1 && chows.countOf(baseTile+4) == 1))) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 30 needs a rank-5 eye, pongs of rank 5, and chow starts of rank 3, 4 or 5,
            // which are exactly the runs that contain a 5.
            case 30:
                // 全带五
                if (eye >= 15 && (eye % 10) == 5) {
                    result = 1;
                    for (j = 0; j < chowCount; j++) {
                        int baseTile = chows.getAt(j);
                        if (baseTile < 11 || (baseTile % 10) < 3 || (baseTile % 10) > 5) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < pongCount; j++) {
                            int baseTile = pongs.getAt(j);
                            if (baseTile < 15 || (baseTile % 10) != 5) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = FAN_STATES[67] = -1;
                    }
                }
                break;
            // Case 31 needs three suits and a suit pong at position 0 or 1 whose rank appears as a
            // pong once in each suit, for example 14, 24 and 34.
            case 31:
                // 三同刻
                if (pongCount >= 3 && colorCount == 3) {
                    for (j = 0; j < 2; j++) {
                        int baseTile = pongs.getAt(j);
                        if (baseTile >= 11) {
                            int startTile = baseTile % 10;
                            if (pongs.countOf(startTile + 10) == 1 && pongs.countOf(startTile + 20) == 1 && pongs.countOf(startTile + 30) == 1) {
                                result = 1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[64] = -1;
                    }
                }
                break;
            // Case 32 uses the same concealed-pong count as case 11 but needs only three.
            case 32:
                // 三暗刻
                if (pongCount >= 3) {
                    int pongCheck = pongCount - hand.getPongs().getSize() - hand.getKongCount();
                    if (!isSelfDrawn && pongs.indexOf(lastTile) >= 0) {
                        pongCheck--;
                    }
                    if (pongCheck >= 3) {
                        result = 1;
                        FAN_STATES[65] = -1;
                    }
                }
                break;
            // Case 33 allows at most one of each tile from 1 to 7 and no repeated suit tile.
            case 33:
                // 全不靠
                if (eye == 0) {
                    result = 1;
                    int greenTileCount = 0;
                    for (j = 1; j < 8; j++) {
                        if (TILE_COUNTS[j] != 1) {
                            if(TILE_COUNTS[j] > 0) {
                                result = -1;
                                break;
                            }
                        }
                        greenTileCount += TILE_COUNTS[j];
                    }
                    for (j = 11; j < 40; j++) {
                        if (TILE_COUNTS[j] >= 2) {
                            result = -1;
                            break;
                        }
                    }
                    // honorCount keeps the number of tiles from 1 to 7 before the group totals are
                    // added on.
                    int honorCount = greenTileCount;
                    if (result == 1) {
                        // Find the suit holding each of the 147, 258 and 369 knitted sets
                        int allowanceF = 0, allowanceG = 0, allowanceH = 0;
                        int totalJ = 0, totalK = 0, totalL = 0;
                        int startJ = 0, startK = 0, startL = 0;
                        // Each group of ranks takes the first suit holding two or three of its
                        // tiles. The bases must add to 60, and the honor count plus the group
                        // totals must reach 14; for example, five honors with totals of 3, 3 and 3
                        // pass.
                        for (j = 10; j < 40; j+=10) {
                            if (allowanceF == 0) {
                                startJ = j;
                                totalJ = TILE_COUNTS[j+1] + TILE_COUNTS[j+4] + TILE_COUNTS[j+7];
                                allowanceF = totalJ == 2 || totalJ == 3 ? 1 : 0;
                                greenTileCount += allowanceF != 0 ? totalJ : 0;
                            }
                            if (allowanceG == 0) {
                                startK = j;
                                totalK = TILE_COUNTS[j+2] + TILE_COUNTS[j+5] + TILE_COUNTS[j+8];
                                allowanceG = totalK == 2 || totalK == 3 ? 1 : 0;
                                greenTileCount += allowanceG != 0 ? totalK : 0;
                            }
                            if (allowanceH == 0) {
                                startL = j;
                                totalL = TILE_COUNTS[j+3] + TILE_COUNTS[j+6] + TILE_COUNTS[j+9];
                                allowanceH = totalL == 2 || totalL == 3 ? 1 : 0;
                                greenTileCount += allowanceH != 0 ? totalL : 0;
                            }
                        }
                        if (allowanceF == 0 || allowanceG == 0 || allowanceH == 0 || (startJ + startK + startL) != 60 || greenTileCount != 14) result = -1;

                        if (result == 1) {
                            byte[] st = {50, 55, 78, 61};
                            for (byte b : st) FAN_STATES[b] = -1;
                            // Fan 34 has a higher index, so setting it here scores it without
                            // running its own check.
                            if (honorCount == 5) FAN_STATES[34] = 1;
                        }
                    }
                }
                break;
            // Case 34 allows no eye and at most one set in the passed split.
            case 34:
                // 组合龙
                if (eye == 0 && chows.getSize() + pongCount <= 1) {
                    byte totalColor1 = 0, totalColor2 = 0, totalColor3 = 0;
                    // For each group of ranks (1-4-7, 2-5-8, 3-6-9), the first suit holding all
                    // three tiles is recorded, and one of each of those tiles is removed from the
                    // scratch counts. The recorded bases must add to 60, as 10 + 20 + 30 does.
                    for (j = 10; j < 40; j+=10) {
                        if (totalColor1 == 0 && TILE_COUNTS[j+1] != 0 && TILE_COUNTS[j+4] != 0 && TILE_COUNTS[j+7] != 0) {
                            totalColor1 = (byte) j;
                            TILE_COUNTS[j+1]--;
                            TILE_COUNTS[j+4]--;
                            TILE_COUNTS[j+7]--;
                        }
                        if (totalColor2 == 0 && TILE_COUNTS[j+2] != 0 && TILE_COUNTS[j+5] != 0 && TILE_COUNTS[j+8] != 0) {
                            TILE_COUNTS[j+2]--;
                            TILE_COUNTS[j+5]--;
                            TILE_COUNTS[j+8]--;
                            totalColor2 = (byte) j;
                        }
                        if (totalColor3 == 0 && TILE_COUNTS[j+3] != 0 && TILE_COUNTS[j+6] != 0 && TILE_COUNTS[j+9] != 0) {
                            TILE_COUNTS[j+3]--;
                            TILE_COUNTS[j+6]--;
                            TILE_COUNTS[j+9]--;
                            totalColor3 = (byte) j;
                        }
                    }
                    if (totalColor1 + totalColor2 + totalColor3 == 60) {
                        int setTile = 0;
                        if (chowCount != 0) chows.getAt(0);
                        else if (pongCount != 0) setTile = pongs.getAt(0);
                        // Decompose the remaining tiles into a set and a pair
                        IntStack pair = new IntStack(1);
                        // The leftover tiles must split into sets and one pair.
                        // searchDecomposition pushes onto the same pongs and chows stacks the
                        // caller passed in. On success those pushes stay, so the set it added is
                        // popped off again below; on failure it has already undone everything.
                        boolean decomposed = searchDecomposition(TILE_COUNTS, chows, pongs, pair);
                        if (decomposed) {
                            result = 1;
                            int pairTile = pair.pop();
                            if (pongs.getSize() > pongCount) setTile = pongs.pop();
                            else if (chows.getSize() > chowCount) chows.pop();
                            // Fans 50, 62, 63, 72, 75 and 78 are set directly here. Their higher
                            // indices mean the evaluation loop then skips them.
                            if (lastTile == pairTile) FAN_STATES[78] = 1;
                            // Fan 50 is set when the set and the pair are both below 10 and their
                            // codes add to more than 8, for example a set of 6 with a pair of 4.
                            if (setTile > 0 && setTile < 10 && pairTile < 10 && (setTile + pairTile > 8)) FAN_STATES[50] = 1;
                            if (setTile == 0) FAN_STATES[62] = 1;
                            if (pairTile > 10 && setTile > 10) {
                                FAN_STATES[75] = 1;
                            }
                            // tiles is the caller's unchanged array, so this tests the original
                            // concealed count of the set's tile.
                            if (setTile > 0 && tiles[setTile] > 0) FAN_STATES[63] = 1;
                            // Fan 72 is set for a suit set of rank 1 or 9, or for a set from 1–4
                            // that equals neither roundWind nor seatWind.
                            if (setTile > 10 && (setTile % 10 == 1 || setTile % 10 == 9)) {
                                FAN_STATES[72] = 1;
                            } else if (setTile > 0 && setTile <= 4 && setTile != roundWind && setTile != seatWind) {
                                FAN_STATES[72] = 1;
                            }
                        }

                    }
                }
                break;
            // Case 35 needs the eye, pongs and chow starts all at rank 6 or above. Chow starts of
            // 6 or 7 give runs whose tiles are all above rank 5.
            case 35:
                // 大于五
                if (eye > 15 && (eye % 10) > 5) {
                    result = 1;
                    for (j = 0; j < pongs.getSize(); j++) {
                        if (pongs.getAt(j) < 15 || (pongs.getAt(j) % 10) <= 5) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < chows.getSize(); j++) {
                            if (chows.getAt(j) < 15 || (chows.getAt(j) % 10) <= 5) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = -1;
                    }
                }
                break;
            // Case 36 needs the eye and pongs at ranks 1–4, and chows whose last tile is below
            // rank 5, which means starts of rank 1 or 2. For a chow at 12 the test gives 2 + 2 = 4
            // and passes; for 13 it gives 5 and fails.
            case 36:
                // 小于五
                if (eye >= 11 && (eye % 10) < 5) {
                    result = 1;
                    for (j = 0; j < pongs.getSize(); j++) {
                        if (pongs.getAt(j) < 11 || (pongs.getAt(j) % 10) >= 5) {
                            result = -1;
                            break;
                        }
                    }
                    if (result == 1) {
                        for (j = 0; j < chows.getSize(); j++) {
                            if (chows.getAt(j) < 11 || (chows.getAt(j) % 10)+2 >= 5) {
                                result = -1;
                                break;
                            }
                        }
                    }
                    if (result == 1) {
                        FAN_STATES[75] = -1;
                    }
                }
                break;
            // Case 37 needs exactly three pongs from 1–4, so a fourth such pong makes it fail.
            case 37:
                // 三风刻
                if (pongCount >= 3) {
                    int windCount = 0;
                    for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) > 0 && pongs.getAt(j) <= 4) windCount++;
                    }
                    if (windCount == 3) {
                        result = 1;
                        FAN_STATES[74] = FAN_STATES[72] = -1;
                    }
                }
                break;
            // Case 38 marks a 3×3 grid. The row is the chow's start rank (1, 4 or 7 map to 0, 1,
            // 2) and the column is its suit (the 10s, 20s and 30s map to 0, 1, 2). Chows with any
            // other start are skipped.
            case 38:
                // 花龙
                if (colorCount == 3 && chows.getSize() >= 3) {
                    byte[][] arr = new byte[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        if (tile >= 10) {
                            int shiftV = 0, shiftH = 0;
                            if (tile > 30) shiftV = 2;
                            else if (tile > 20) shiftV = 1;
                            else if (tile > 10) shiftV = 0;

                            switch (tile % 10) {
                                case 1:
                                    shiftH = 0;
                                    break;
                                case 4:
                                    shiftH = 1;
                                    break;
                                case 7:
                                    shiftH = 2;
                                    break;
                                default:
                                    // Inside the switch, continue moves to the next chow of the
                                    // enclosing for loop, so no grid cell is marked for that chow.
                                    continue;
                            }
                            arr[shiftH][shiftV] = 1;
                        }
                    }
                    result = 1;
                    // Each pair of neighbouring rows must both be marked and must differ. For
                    // chows 11, 24 and 37 the rows are {1,0,0}, {0,1,0} and {0,0,1}, which passes.
                    for (j = 0; j < arr.length-1; j++) {
                        if ((arr[j][0] == arr[j+1][0] && arr[j][1] == arr[j+1][1] && arr[j][2] == arr[j+1][2]) || (arr[j][0] == 0 && arr[j][1] == 0 && arr[j][2] == 0) || (arr[j+1][0] == 0 && arr[j+1][1] == 0 && arr[j+1][2] == 0)) {
                            result = -1;
                            break;
                        }
                    }
                }
                break;
            // Case 39 counts the whole hand by adding the declared pongs, kongs and chows to the
            // concealed counts.
            case 39:
                // 推不倒
                IntStack allPongs = hand.getPongs();
                IntStack allKongs = hand.getKongs();
                IntStack allChows = hand.getChows();
                for (j = 0; j < allPongs.getSize(); j++) TILE_COUNTS[allPongs.getAt(j)] += 3;
                for (j = 0; j < allKongs.getSize(); j++) TILE_COUNTS[allKongs.getAt(j)] += 4;
                for (j = 0; j < allChows.getSize(); j++) {
                    TILE_COUNTS[allChows.getAt(j)]++;
                    TILE_COUNTS[allChows.getAt(j)+1]++;
                    TILE_COUNTS[allChows.getAt(j)+2]++;
                }

                result = 1;
                // Any tile from 1–6, 11–19, 26, 27, 31, 33 or 37 makes the check fail. Index 0 and
                // every other tile code are allowed.
                for (j = 0; j < TILE_COUNTS.length; j++) {
                    if (TILE_COUNTS[j] != 0 && (j == 26 || j == 27 || j == 31 || j == 33 || j == 37 || (j > 0 && j <= 6) || (j >= 11 && j <= 19))) {
                        result = -1;
                        break;
                    }
                }
                if (result == 1) {
                    FAN_STATES[74] = -1;
                }
                break;
            // Case 40 needs some chow's rank r for which chows starting at r+10, r+20 and r+30 all
            // exist.
            case 40:
                // 三色三同顺
                if (colorCount == 3 && chows.getSize() >= 3) {
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        int shiftH = tile % 10;
                        if (chows.countOf(shiftH+10) == 0 || chows.countOf(shiftH+20) == 0 || chows.countOf(shiftH+30) == 0) continue;
                        result = 1;
                        break;
                    }
                    if (result == 1) {
                        FAN_STATES[69] = -1;
                    }
                }
                break;
            // Case 41 splits each pong into its rank (tile % 10) and its suit base. arr has room
            // for four pongs.
            case 41:
                // 三色三节高
                if (colorCount == 3 && pongCount >= 3) {
                    int[][] arr = new int[2][4];
                    int[][] comb = new int[][] { {0, 1, 2},{ 0, 1, 3},{ 0, 2, 3},{ 1, 2, 3} };
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        arr[0][j] = tile % 10;
                        arr[1][j] = tile - arr[0][j];
                    }
                    int startI = 0, startJ = 1, startK = 2;
                    // Each of the four index triples is tried. With only three pongs, slot 3 keeps
                    // base 0, so triples that use it are skipped. A triple needs bases adding to
                    // 60 and ranks whose pairwise gaps are 1, 1 and 2 in some order. Pongs 13, 24,
                    // 35 give bases 10 + 20 + 30 and ranks 3, 4, 5, so they pass.
                    for (j = 0; j < comb.length; j++) {
                        if (arr[1][comb[j][0]] != 0 && arr[1][comb[j][1]] != 0
                                && arr[1][comb[j][2]] != 0
                                && (arr[1][comb[j][0]] + arr[1][comb[j][1]] + arr[1][comb[j][2]]) == 60) {
                            startI = arr[0][comb[j][0]];
                            startJ = arr[0][comb[j][1]];
                            startK = arr[0][comb[j][2]];
                            if (Math.abs(startI - startJ) == 1 && Math.abs(startI - startK) == 2 && Math.abs(startJ - startK) == 1
                                    || Math.abs(startI - startK) == 1 && Math.abs(startI - startJ) == 2 && Math.abs(startJ - startK) == 1
                                    || Math.abs(startI - startK) == 1 && Math.abs(startI - startJ) == 1 && Math.abs(startJ - startK) == 2) {
                                result = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            // When case 43 or case 45 scores, it closes fan 79, so self-drawn is not counted as
            // well.
            case 43:
                // 妙手回春
                if (isFirstTurn && isSelfDrawn) {
                    result = 1;
                    FAN_STATES[79] = -1;
                }
                break;
            case 44:
                // 海底捞月
                if (isFirstTurn && !isSelfDrawn) {
                    result = 1;
                }
                break;
            case 45:
                // 杠上开花
                if (isKongDraw) {
                    result = 1;
                    FAN_STATES[79] = -1;
                }
                break;
            // Case 47 requires a nonzero eye and exactly four pongs.
            case 47:
                // 碰碰胡
                if (eye == 0 || pongCount != 4) result = -1;
                else result = 1;
                break;
            // Case 48 needs one suit plus at least one tile from 1 to 7, found among the concealed
            // tiles, the pongs or the chows.
            case 48:
                // 混一色
                if (colorCount == 1) {
                    for (j = 1; j < 8; j++) {
                        if (TILE_COUNTS[j] != 0) {
                            result = 1;
                            break;
                        }
                    }
                    if (result < 0) for (j = 0; j < pongCount; j++) {
                        if (pongs.getAt(j) <= 7) {
                            result = 1;
                            break;
                        }
                    }
                    if (result < 0) for (j = 0; j < chowCount; j++) {
                        if (chows.getAt(j) <= 7) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 49 runs the same triple test as case 41, but on chow starts, for example 12, 23
            // and 34.
            case 49:
                // 三色三步高
                if (colorCount == 3 && chows.getSize() >= 3) {
                    int[][] arr = new int[2][4];
                    int[][] comb = new int[][] {{ 0, 1, 2 },{ 0, 1, 3 },{ 0, 2, 3 },{ 1, 2, 3 }};
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        arr[0][j] = tile % 10;
                        arr[1][j] = tile - arr[0][j];
                    }
                    int startI = 0, startJ = 1, startK = 2;
                    for (j = 0; j < comb.length; j++) {
                        if (arr[1][comb[j][0]] != 0 && arr[1][comb[j][1]] != 0
                                && arr[1][comb[j][2]] != 0
                                && (arr[1][comb[j][0]] + arr[1][comb[j][1]] + arr[1][comb[j][2]]) == 60) {
                            startI = arr[0][comb[j][0]];
                            startJ = arr[0][comb[j][1]];
                            startK = arr[0][comb[j][2]];
                            if (Math.abs(startI - startJ) == 1 && Math.abs(startI - startK) == 2 && Math.abs(startJ - startK) == 1
                                    || Math.abs(startI - startK) == 1 && Math.abs(startI - startJ) == 2 && Math.abs(startJ - startK) == 1
                                    || Math.abs(startI - startK) == 1 && Math.abs(startI - startJ) == 1 && Math.abs(startJ - startK) == 2) {
                                result = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            // Any nonzero eye returns 1 at once. Only when the eye is 0 and there are three suits
            // does the code look for tiles from both 5–7 and 1–4 among the concealed tiles,
            // declared pongs and declared kongs.
            case 50:
                // 五门齐
                if (eye > 0) {
                    result = 1;
                } else if (colorCount == 3) {
                    boolean isDragon = false, isWind = false;
                    for (j = 0; j < TILE_COUNTS.length; j++) {
                        if (TILE_COUNTS[j] != 0) {
                            if (j >= 5 && j <= 7) isDragon = true;
                            else if (j > 0 && j <= 4) isWind = true;
                        }
                    }
                    IntStack pongTiles = hand.getPongs();
                    IntStack kongTiles = hand.getKongs();
                    for (j = 0; j < pongTiles.getSize(); j++) {
                        int tile = pongTiles.getAt(j);
                        if (tile <= 7) {
                            if (tile > 0 && tile <= 4) isWind = true;
                            else isDragon = true;
                        }
                    }
                    for (j = 0; j < kongTiles.getSize(); j++) {
                        int tile = kongTiles.getAt(j);
                        if (tile <= 7) {
                            if (tile > 0 && tile <= 4) isWind = true;
                            else isDragon = true;
                        }
                    }
                    if (isDragon && isWind) {
                        result = 1;
                    }
                }
                break;
            // Case 51 needs a hand not self-drawn, and getKongCount plus the declared chows and
            // pongs must be exactly 4.
            case 51:
                // 全求人
                if (!isSelfDrawn && (hand.getKongCount() + hand.getChows().getSize() + hand.getPongs().getSize() == 4)) {
                    result = 1;
                }
                break;
            // Case 52 scores when the hand's kongs exceed getKongCount by two or more.
            case 52:
                // 双暗杠
                if (hand.getKongs().getSize() - hand.getKongCount() >= 2) {
                    result = 1;
                    FAN_STATES[65] = -1;
                }
                break;
            // Case 53 needs two pongs from 5–7 and closes fan 58, whose check would otherwise also
            // pass on those pongs.
            case 53:
                // 双箭刻
                if (pongCount >= 2) {
                    int dragonCount = 0;
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile >= 5 && tile <= 7) dragonCount++;
                        if (dragonCount >= 2) {
                            result = 1;
                            FAN_STATES[58] = -1;
                            break;
                        }
                    }
                }
                break;
            // Case 54 needs an eye from 1–7 or of rank 1 or 9. Every chow must start at rank 1 or
            // 7 and every pong must have rank 1 or 9, while codes of 10 and below are let through.
            case 54:
                // 全带幺
                if ((eye != 0 && eye < 8) || (eye % 10) == 1 || eye % 10 == 9) {
                    result = 1;
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        if (tile <= 10 || (tile % 10) == 1 || (tile % 10) == 7) continue;
                        result = -1;
                        break;
                    }
                    if (result == 1) {
                        for (j = 0; j < pongCount; j++) {
                            int tile = pongs.getAt(j);
                            if (tile <= 10 || (tile % 10) == 1 || (tile % 10) == 9) continue;
                            result = -1;
                            break;
                        }
                    }
                }
                break;
            // Case 55 needs a self-drawn hand with no declared chows or pongs and a getKongCount
            // of 0.
            case 55:
                // 不求人
                if (isSelfDrawn && hand.getChows().getSize() == 0 && hand.getPongs().getSize() == 0 && hand.getKongCount() == 0) {
                    result = 1;
                    FAN_STATES[79] = -1;
                }
                break;
            // Case 56 needs a getKongCount of two or more and closes fan 73.
            case 56:
                // 双明杠
                if (hand.getKongCount() >= 2) {
                    result = 1;
                    FAN_STATES[73] = -1;
                }
                break;
            // Cases 58 to 60 each score once if any pong matches: for 58 a tile from 5–7, for 59
            // roundWind, and for 60 seatWind.
            case 58:
                // 箭刻
                if (pongCount > 0) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile >= 5 && tile <= 7) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            case 59:
                // 圈风刻
                if (pongCount > 0) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile == roundWind) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            case 60:
                // 门风刻
                if (pongCount > 0) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile == seatWind) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 61 has the same no-declared-set condition as case 55 but requires the hand not
            // to be self-drawn.
            case 61:
                // 门前清
                if (!isSelfDrawn && hand.getKongCount() == 0 && hand.getPongs().getSize() == 0 && hand.getChows().getSize() == 0) {
                    result = 1;
                }
                break;
            // Case 62 scores a suit eye with four chows outright and closes fan 75.
            case 62:
                // 平胡
                if (eye >= 11 && chows.getSize() == 4) {
                    result = 1;
                    FAN_STATES[75] = -1;
                } else if (eye >= 11 && pongCount == 3 && hand.getPongs().getSize() == 0 && hand.getKongs().getSize() == 0) {
                    // With three pongs and no declared pongs or kongs, the pongs are scanned in
                    // list order. A pong below 11 fails at once, and a suit pong whose tile+1 and
                    // tile+2 are also pongs scores.
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile < 11) {
                            result = -1;
                            break;
                        } else {
                            if (pongs.countOf(tile+1) == 1 && pongs.countOf(tile+2) == 1) {
                                result = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            // Case 63 adds the declared pongs and chows, but not the kongs, to the concealed
            // counts. It then scores once per tile whose count is exactly 4, so two such tiles
            // give 2.
            case 63:
                // 四归一
                IntStack allPongTiles = hand.getPongs();
                IntStack allChowTiles = hand.getChows();
                for (j = 0; j < allPongTiles.getSize(); j++) TILE_COUNTS[allPongTiles.getAt(j)] += 3;
                for (j = 0; j < allChowTiles.getSize(); j++) {
                    TILE_COUNTS[allChowTiles.getAt(j)]++;
                    TILE_COUNTS[allChowTiles.getAt(j)+1]++;
                    TILE_COUNTS[allChowTiles.getAt(j)+2]++;
                }
                for (j = 0; j < TILE_COUNTS.length; j++) {
                    if (TILE_COUNTS[j] == 4) {
                        if (result < 0) result = 1;
                        else result++;
                    }
                }
                break;
            // Case 64 adds one for each suit pong that shares its rank with at least one other
            // pong. Pongs 13, 23, 35 give 2, which is halved to 1; pongs 13, 23, 15, 25 give 4,
            // which is halved to 2. An odd total is kept as it is.
            case 64:
                // 双同刻
                if (pongCount >= 2) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile < 10) continue;
                        int startTile = tile % 10;
                        int result1 = pongs.countOf(startTile+10) + pongs.countOf(startTile+20) + pongs.countOf(startTile+30);
                        if (result1 >= 2) {
                            if (result <= 0) result = 1;
                            else result++;
                        }
                    }
                    // result starts at -1, which is odd as well, so a hand with no match stays at
                    // -1.
                    if (result % 2 == 0) result /= 2;
                }
                break;
            case 65:
                // 双暗刻
                int kongCheck = pongCount - hand.getPongs().getSize() - hand.getKongCount();
                if (!isSelfDrawn && pongs.indexOf(lastTile) >= 0) {
                    kongCheck--;
                }
                if (kongCheck >= 2) {
                    result = 1;
                }
                break;
            // Case 66 needs the kongs to exceed getKongCount by exactly one.
            case 66:
                // 暗杠
                if (hand.getKongs().getSize() - hand.getKongCount() == 1) {
                    result = 1;
                }
                break;
            // Case 67 fails on any concealed tile below 10 or of rank 1 or 9, on any such pong,
            // and on any chow starting at rank 1 or 7, because 7-8-9 contains a 9.
            case 67:
                // 断幺
                result = 1;
                for (j = 1; j < 40; j++) {
                    int tile = j;
                    if (TILE_COUNTS[tile] != 0 && (j < 10 || tile % 10 == 1 || tile % 10 == 9)) {
                        result = -1;
                        break;
                    }
                }
                if (result == 1) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile < 10 || (tile % 10) == 1 || (tile % 10) == 9) {
                            result = -1;
                            break;
                        }
                    }
                }
                if (result == 1) {
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        if (tile < 10 || (tile % 10) == 1 || (tile % 10) == 7) {
                            result = -1;
                            break;
                        }
                    }
                }
                if (result == 1) {
                    FAN_STATES[75] = -1;
                }
                break;
            // Case 68 scores once per distinct chow start that appears at least twice, and tryList
            // skips starts already handled. Chows 12, 12, 25, 25 give 2; chows 12, 12, 12 give 1.
            case 68:
                // 一般高
                if (chowCount >= 2) {
                    IntStack tryList = new IntStack(4);
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        if (tryList.indexOf(tile) >= 0) continue;
                        else {
                            tryList.push(tile);
                            int count = chows.countOf(tile);
                            if (count >= 2) {
                                if (result < 0) result = 1;
                                else result++;
                            }
                        }
                    }
                    tryList.reset();
                }
                break;
            // Case 69 scores once per distinct chow rank that also starts a chow in another suit.
            case 69:
                // 喜相逢
                if (colorCount >= 2 && chowCount >= 2) {
                    IntStack tryList = new IntStack(4);
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        tile %= 10;
                        if (tryList.indexOf(tile) >= 0) continue;
                        else {
                            tryList.push(tile);
                            // tile_25 is this chow's suit base. The other two bases come from
                            // adding 10 and turning a result of 0 into 30: base 20 gives 30 and
                            // 10, base 30 gives 10 and 20, and base 10 gives 20 and 30.
                            int tile_25 = chows.getAt(j)-tile;
                            int tile_15 = (tile_25+10)%30;
                            if (tile_15 == 0) tile_15 = 30;
                            int tile_35 = (tile_15+10)%30;
                            if (tile_35 == 0) tile_35 = 30;
                            // Because tryList holds ranks, chows 13 and 23 add 1 in total, since
                            // the second chow of rank 3 is skipped.
                            int count = chows.countOf(tile_15+tile) + chows.countOf(tile_35+tile);
                            if (count > 0) {
                                if (result < 0) result = 1;
                                else result++;
                            }
                        }
                    }
                    tryList.reset();
                }
                break;
            // Case 70 needs a chow with exactly one chow starting 3 higher, such as 14 and 17.
            case 70:
                // 连六
                if (chowCount >= 2) {
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        int check = chows.countOf(tile+3);
                        if (check == 1) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 71 needs a chow that starts 6 higher than another, such as 21 and 27.
            case 71:
                // 老少副
                if (chowCount >= 2) {
                    for (j = 0; j < chowCount; j++) {
                        int tile = chows.getAt(j);
                        int check = chows.countOf(tile+6);
                        if (check > 0) {
                            result = 1;
                            break;
                        }
                    }
                }
                break;
            // Case 72 adds one for each suit pong of rank 1 or 9, and one for each pong from 1–4
            // that matches neither wind argument. If case 3 or case 34 already set fan 72, this
            // check is skipped.
            case 72:
                // 幺九刻
                if (eye > 0 && pongCount > 0) {
                    for (j = 0; j < pongCount; j++) {
                        int tile = pongs.getAt(j);
                        if (tile > 10 && (tile % 10 == 1 || tile % 10 == 9)) {
                            if (result == -1) result = 1;
                            else result++;
                        } else if (tile > 0 && tile <= 4 && tile != roundWind && tile != seatWind) {
                            if (result == -1) result = 1;
                            else result++;
                        }
                    }
                }
                break;
            // Case 73 needs a getKongCount above zero.
            case 73:
                // 明杠
                if (hand.getKongCount() > 0) {
                    result = 1;
                }
                break;
            case 74:
                // 缺一门
                if (colorCount == 2) {
                    result = 1;
                }
                break;
            // Case 75 scores when the eye is a suit tile.
            case 75:
                // 无字
                if (eye >= 11) {
                    result = 1;
                } else {
                    for (j = 1; j < 40; j++) {
                        if (TILE_COUNTS[j] != 0 && j < 10) {
                            result = -1;
                            break;
                        }
                    }
                }
                break;
            // Case 76 needs a suit winning tile of rank 3 or 7 that is not the eye, and as many
            // chows holding it at an edge as it has concealed copies. For lastTile 23 that is the
            // chow starting at 21; for lastTile 27 it is the chow starting at 27.
            case 76:
                // 边张
                if (lastTile > 11 && chowCount > 0 && eye != lastTile && ((lastTile % 10 == 3 || lastTile % 10 == 7) && (chows.countOf(lastTile%10 == 3 ? lastTile-2 : lastTile) == TILE_COUNTS[lastTile]))) {
                    result = 1;
                }
                break;
            // Case 77 compares the number of chows starting one below the winning tile, which hold
            // it in the middle, with its concealed count. For lastTile 25 that is countOf(24).
            case 77:
                // 坎张
                if (lastTile > 11 && chowCount > 0 && eye != lastTile && (chows.countOf(lastTile-1) == TILE_COUNTS[lastTile])) {
                    result = 1;
                }
                break;
            case 78:
                // 单钓将
                if (eye == lastTile) result = 1;
                break;
            case 79:
                // 自摸
                if (isSelfDrawn) result = 1;
                break;
            // Fans 42, 46 and 57 have no case and end here, so their check always returns -1.
            default:
                break;
        }

        return result;
    }

    /**
     * Marks a suit as present if any concealed tile, passed pong or passed chow falls in it: codes
     * 11–20 for the first suit, 21–30 for the second, and 31 and up for the third. The result is 0
     * to 3, one for each suit marked.
     */
    private static byte countSuits(MahjongHand hand, IntStack pongs, IntStack chows) {
        // Returns the number of suits in the hand, never including honor tiles
        int[] tiles = hand.getTiles();
        byte color1 = 0;
        byte color2 = 0;
        byte color3 = 0;
        boolean bcolor1 = false;
        boolean bcolor2 = false;
        boolean bcolor3 = false;

        // Count hidden hand tiles
        int i;
        for (i = 0; i < tiles.length; i++) {
            if (tiles[i] >= 31) bcolor3 = true;
            else if (tiles[i] >= 21) bcolor2 = true;
            else if (tiles[i] >= 11) bcolor1 = true;
        }

        // Find color from declared chows and pongs
        for (i = 0; i < pongs.getSize(); i++) {
            if (pongs.getAt(i) >= 31) bcolor3 = true;
            else if (pongs.getAt(i) >= 21) bcolor2 = true;
            else if (pongs.getAt(i) >= 11) bcolor1 = true;
        }
        for (i = 0; i < chows.getSize(); i++) {
            if (chows.getAt(i) >= 31) bcolor3 = true;
            else if (chows.getAt(i) >= 21) bcolor2 = true;
            else if (chows.getAt(i) >= 11) bcolor1 = true;
        }
        if (bcolor1) color1 = 1;
        if (bcolor2) color2 = 1;
        if (bcolor3) color3 = 1;

        return (byte) (color1 + color2 + color3);
    }

    /**
     * Backtracking split of tile counts into sets and at most one pair. It always works on the
     * lowest tile left, trying a pong, then the pair, then a chow starting there, and recurses
     * after each choice. On success every pushed pong, chow and pair stays on its stack and tiles
     * is left all zero; on failure each level restores what it changed.
     */
    private static boolean searchDecomposition(byte[] tiles, IntStack chows, IntStack pongs, IntStack eye) {
        int i;
        // Slot 0 is skipped. The first nonzero count from 1 to 39 is the tile that must be used
        // next.
        for (i = 1; i < 40; i++) {
            if (tiles[i] != 0) break;
        }
        // Valid hand
        if (i > 39) return true;
        // Match pong
        if (tiles[i] == 3) {
            // A pong is tried only when exactly three copies remain, so a count of 4 goes on to
            // the pair or chow options.
            tiles[i] -= 3;
            pongs.push(i);
            if (searchDecomposition(tiles, chows, pongs, eye)) {
                return true;
            }
            pongs.pop();
            tiles[i] += 3;
        }
        // Match eye
        if (eye.getSize() == 0 && tiles[i] >= 2) {
            // The eye stack allows at most one pair.
            eye.push(i);
            tiles[i] -= 2;
            if (searchDecomposition(tiles, chows, pongs, eye)) {
                return true;
            }
            tiles[i] += 2;
            eye.pop();
        }
        // Match chow
        if (i > 10 && ((i % 10) != 8 && (i % 10) != 9)) {
            // Chows start only at suit ranks 1–7. If tile+1 or tile+2 is missing, the lowest tile
            // cannot be used at all, so this level fails. For example, counts at 12, 13 and 14
            // plus a pair of 27 give a chow at 12 and then the pair.
            if (tiles[i + 1] == 0 || tiles[i + 2] == 0) {
                return false;
            }
            tiles[i]--;
            tiles[i+1]--;
            tiles[i+2]--;
            chows.push(i);
            if (searchDecomposition(tiles, chows, pongs, eye)) {
                return true;
            }
            chows.pop();
            tiles[i]++;
            tiles[i+1]++;
            tiles[i+2]++;
        }
        // Reached when no option led to a full split, including any tile below 11 that cannot be a
        // pong or the pair.
        return false;
    }

    /**
     * Maps each fan in the list to points by index band, from 88 for fans 0–6 down to 1 for fans
     * 68 and above. For example, fans 47, 79, 79 give 6, 1, 1 and a total of 8.
     */
    public static int[] fanWeights(IntStack fans) {
        // The last slot holds the total of all weights
        int[] arr = new int[fans.getSize() + 1];
        // An index below 0 matches no band and keeps a weight of 0.
        int i, fan;
        for (i = 0; i < fans.getSize(); i++) {
            fan = fans.getAt(i);
            if (fan >= 68) { arr[i] = 1; arr[arr.length-1]+=1; }
            else if (fan >= 58 && fan <= 67) { arr[i] = 2; arr[arr.length-1]+=2; }
            else if (fan >= 54 && fan <= 57) { arr[i] = 4; arr[arr.length-1]+=4; }
            else if (fan >= 47 && fan <= 53) { arr[i] = 6; arr[arr.length-1]+=6; }
            else if (fan >= 38 && fan <= 46) { arr[i] = 8; arr[arr.length-1]+=8; }
            else if (fan >= 33 && fan <= 37) { arr[i] = 12; arr[arr.length-1]+=12; }
            else if (fan >= 27 && fan <= 32) { arr[i] = 16; arr[arr.length-1]+=16; }
            else if (fan >= 18 && fan <= 26) { arr[i] = 24; arr[arr.length-1]+=24; }
            else if (fan >= 15 && fan <= 17) { arr[i] = 32; arr[arr.length-1]+=32; }
            else if (fan >= 13 && fan <= 14) { arr[i] = 48; arr[arr.length-1]+=48; }
            else if (fan >= 7 && fan <= 12) { arr[i] = 64; arr[arr.length-1]+=64; }
            else if (fan >= 0 && fan <= 6) { arr[i] = 88; arr[arr.length-1]+=88; }
        }
        return arr;
    }
}
