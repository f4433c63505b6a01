/*
 * Contract of item, account and fetch operations; Operation holds one implementation, ApiCall or
 * LocalCall, and forwards each call to it.
 */
package com.bratavo.me.operations;

import com.bratavo.me.model.Item;

public interface Call {
    
    void post(Item myItem);
    
    void put(Item myItem);
    
    void delete(Item myItem);
    
    void login(String mail, String pass);
    
    void register(String mail, String pass);
    
    void fetchAll();
    
    void get(String type, String data, int page);
    
    void syncExternalCalendars();
}
