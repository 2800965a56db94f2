package blessings.duhnnae.com.blessings_bendiciones.util;

/**
 * A ring or amulet. bonus_stat lists its bonuses as "bonus_stat" segments joined by "---".
 */
public class MagicItem {

    public String type;
    public int number;
    public String bonus_stat;

    public MagicItem(String type, int number, String bonus_stat) {
        this.type = type;
        this.number = number;
        this.bonus_stat = bonus_stat;
    }
}
