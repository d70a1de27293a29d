/*
 * Lists Suggest entries. get(key) scans them in order and returns the first whose key matches
 * ignoring case, or null.
 */
package es.norverex.android.domain;

import java.util.ArrayList;

public class Suggests extends ArrayList<Suggest>{
    public Suggest get(String key) {
        Suggest suggest2[]={null};

        for(Suggest suggest : this) {
            if (suggest.getKey().equalsIgnoreCase(key)) {
                suggest2[0]=suggest;
                break;
            }
        }

        return suggest2[0];
    }
}
