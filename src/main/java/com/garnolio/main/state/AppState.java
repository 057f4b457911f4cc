package com.garnolio.main.state;

import com.garnolio.main.model.Service;
import com.garnolio.main.model2.MerchantProduct;

import h.c.i.c_2;
import h.c.m.a;
import h.c.m.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every field is static, so this state is shared by all callers for as long as the class stays
 * loaded.
 */
public class AppState {

    /**
     * Initialised before the static block runs, because static initialisers execute in source
     * order.
     */
    private static final a<String> textSubject = a.l("");
    private static final a<Boolean> flagSubject;

    static {
        // the first and last subjects created here are never referenced
        a.k();
        flagSubject = a.l(Boolean.FALSE);
        a.l(0);
    }

    /**
     * Edits to this list notify no one; nothing reaches itemListSubject until emitItems is called,
     * and it then passes this same list object.
     */
    public static final List<MerchantProduct> itemList = new ArrayList<>();
    public static final b<List<MerchantProduct>> itemListSubject = b.k();


    /**
     * Edits here are passed on only when emitPendingItems sends this same list object.
     */
    public static final ArrayList<Service> pendingItems = new ArrayList<>();
    public static final a<ArrayList<Service>> pendingItemsSubject = a.k();

    public static final b<HashMap<String,String>> mapSubject = b.k();
    public static void setFlag(Boolean value) { flagSubject.onNext(value); }

    public static h.c.g.b subscribeText(c_2<String> c) {
        return textSubject.f(c);
    }

    public static h.c.g.b subscribeFlag(c_2<Boolean> c) {
        return flagSubject.f(c);
    }


    public static void emitItems() {
        itemListSubject.onNext(itemList);
    }

    public static void emitPendingItems(){
        pendingItemsSubject.onNext(pendingItems);
    }

    public static void emitMap(HashMap<String,String> map){
        mapSubject.onNext(map);
    }
}
