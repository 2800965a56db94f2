/*
 * Holds one charm's text, its database id and which papyrus background it uses; the color
 * constructor picks that background from divisibility tests.
 */
package blessings.duhnnae.com.blessings_bendiciones.localdb;

public class Charm {

    public String charm;
    public int img = 0;
    public String img_txt = "papyr1";
    public int charm_id = 0;

    public Charm(String c){
        this.charm = c;
    }

    public Charm(String c, int color){
        this.charm = c;
        // Later tests override earlier ones, so 12 ends on papyr3, 6 on papyr2, and 5 matches none
        // and keeps the default papyr1.
        if(color % 2 == 0){
            this.img = 0;
            this.img_txt = "papyr1";
        }
        if(color % 3 == 0){
            this.img = 1;
            this.img_txt = "papyr2";
        }
        if(color % 4 == 0){
            this.img = 2;
            this.img_txt = "papyr3";
        }
    }

    public void set_id(int id){
        this.charm_id = id;
    }
}
