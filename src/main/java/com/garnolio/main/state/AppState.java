/*
 * Holds app-wide RxJava subjects that let screens share a text value, a boolean flag, a merchant
 * product list, pending services and string maps without direct references to each other. The
 * lists are static and mutable: callers change itemList or pendingItems in place, then call the
 * matching emit method, which pushes that same list instance to subscribers.
 */
package com.garnolio.main.state;

import com.garnolio.main.model.Service;
import com.garnolio.main.model2.MerchantProduct;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppState {

    private static final BehaviorSubject<String> textSubject = BehaviorSubject.createDefault("");
    private static final BehaviorSubject<Boolean> flagSubject;

    static {
        // the first and last subjects created here are never referenced
        BehaviorSubject.create();
        // Starts at false, so subscribeFlag delivers false at once, before any setFlag call; later
        // subscribers receive the latest value.
        flagSubject = BehaviorSubject.createDefault(Boolean.FALSE);
        BehaviorSubject.createDefault(0);
    }

    public static final List<MerchantProduct> itemList = new ArrayList<>();
    /**
     * PublishSubject, so only subscribers present when emitItems runs see the list;
     * pendingItemsSubject instead replays its last emission to new subscribers.
     */
    public static final PublishSubject<List<MerchantProduct>> itemListSubject = PublishSubject.create();


    public static final ArrayList<Service> pendingItems = new ArrayList<>();
    public static final BehaviorSubject<ArrayList<Service>> pendingItemsSubject = BehaviorSubject.create();

    public static final PublishSubject<HashMap<String,String>> mapSubject = PublishSubject.create();
    public static void setFlag(Boolean value) { flagSubject.onNext(value); }

    public static io.reactivex.disposables.Disposable subscribeText(Consumer<String> c) {
        return textSubject.subscribe(c);
    }

    public static io.reactivex.disposables.Disposable subscribeFlag(Consumer<Boolean> c) {
        return flagSubject.subscribe(c);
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
