/*
 * Hands out temporary string ids of the form "tmp_" plus a counter, writing the counter back
 * through AppData after every increment. initialize seeds the counter and context; without it, the
 * first generateId call loads both through the application context.
 */
package com.bratavo.me.model;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.utils.AppData;

public class TempIdMaker {

    private static int lastId = 0;
    private static boolean initialized = false;
    private static Context context;

    public static void initialize(int idMaker, Context context) {
        lastId = idMaker;
        TempIdMaker.initialized = true;
        TempIdMaker.context = context;
    }

    public static synchronized String generateId() {

        if (!initialized) {
            lastId = AppData.getIdMaker(HTApplication.getAppContext());
            initialized = true;
            context = HTApplication.getAppContext();
        }
        // Increment and save run under the class lock, so concurrent generateId callers get
        // distinct numbers.
        lastId++;
        AppData.setIdMaker(context, lastId);

        String id = "tmp_" + lastId;
        return id;
    }

    public static boolean isTempId(String id) {
        return id.startsWith("tmp_");
    }
}
