/*
 * Holds one list entry's drawable resource id; the name and year arguments are ignored.
 */
package com.ralvanix.dark.labs.grenades;

public class Composer {
    public static final String TAG = Composer.class.getSimpleName();





    int image;

    public Composer(String name, String year, int image) {

        this.image = image;

    }


}
