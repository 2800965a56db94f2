/*
 * Holds the display name, app_name_es, package name and drawable resource name of one app entry,
 * as public mutable strings.
 */
package blessings.duhnnae.com.blessings_bendiciones.util;

public class DuhnnApps {
    public String app_name = "";
    public String app_name_es = "";
    public String package_name = "";
    public String drawable_name = "";


    /**
     * app_name_es stays empty with this constructor.
     */
    public DuhnnApps(String name, String pk, String drawable_res){
        this.app_name = name;
        this.package_name = pk;
        this.drawable_name = drawable_res;
    }

    public DuhnnApps(String name, String name_es, String pk, String drawable_res){
        this.app_name = name;
        this.app_name_es = name_es;
        this.package_name = pk;
        this.drawable_name = drawable_res;
    }
}
