/*
 * Builds the list of image entries, either grouped into sections or as one flat list. getAllData
 * and getFlattenedData both loop over NUM_GROUPS and call getOneSection for each index.
 * getOneSection rebuilds its entries on every call.
 */
package com.ralvanix.dark.labs.grenades;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data {
    public static final String TAG = Data.class.getSimpleName();

    /**
     * Must not exceed the number of rows in getOneSection's array, or getOneSection throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int NUM_GROUPS = 1;

    public static List<Pair<String, List<Composer>>> getAllData() {
        List<Pair<String, List<Composer>>> result = new ArrayList<Pair<String, List<Composer>>>();

        Pair<String, List<Composer>> section;

        for (int i = 0; i < NUM_GROUPS; ++i) {
            section = getOneSection(i);

            result.add(section);
        }

        return result;
    }



    public static List<Composer> getFlattenedData() {
        List<Composer> result = new ArrayList<Composer>();

        for (int i = 0; i < NUM_GROUPS; ++i) {
            // addAll copies the entries into a resizable list, unlike the fixed-size section
            // lists.
            result.addAll(getOneSection(i).second);
        }

        return result;
    }


    /**
     * Section names are always null, and the list is a fixed-size view over row i, so adding to it
     * or removing from it throws.
     */
    public static Pair<String, List<Composer>> getOneSection(int i) {
        String name = null;
        Composer[][] children = {
                {
                        new Composer(null, null, R.drawable.flashbang_list),
                        new Composer(null, null, R.drawable.fnv_list),
                        new Composer(null, null, R.drawable.german_list),
                        new Composer(null, null, R.drawable.he_list),
                        new Composer(null, null, R.drawable.japanese_list),
                        new Composer(null, null, R.drawable.mle_list),
                        new Composer(null, null, R.drawable.pineapple_list),
                        new Composer(null, null, R.drawable.smoke_list)
                },
        };
        return new Pair<String, List<Composer>>(name, Arrays
                .asList(children[i]));
    }
}
