package com.belbenor.ut.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ids of the backgrounds unlocked by a rewarded ad, kept as a string set in SharedPreferences.
 */
public class PurchaseStore {
    private final SharedPreferences prefs;

    public PurchaseStore(Context context) {
        prefs = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public List<Integer> getPurchasedIds() {
        List<Integer> ids = new ArrayList<>();
        for (String id : prefs.getStringSet("ids", new HashSet<>())) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    public void addPurchasedId(int id) {
        // The returned set must not be modified, so a copy is stored
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet("ids", ids).commit();
    }
}
