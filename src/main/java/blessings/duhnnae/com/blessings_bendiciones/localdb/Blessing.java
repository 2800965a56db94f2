package blessings.duhnnae.com.blessings_bendiciones.localdb;

/**
 * One saved blessing: the row id, its message and the language it was written in.
 */
public class Blessing {

    private int id;
    private String message;
    private String lang;

    public Blessing() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
