/*
 * A list type whose elements are string-to-string hash maps.
 */
package Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrayHash extends ArrayList<HashMap<String,String>>{
}
