/*
 * Holds the shared key string "city_id".
 */
package taj.zub.ramzan2020.common;

public class Constants {

    public static String CITY_ID = "city_id";
}
