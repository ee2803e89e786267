/*
 * Adapts an IdDataExchangeI to IIdDataExchange and exposes only its name. getId and getOrigin
 * always return null, so toMap holds at most the single "name" entry.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.core.common.objects.IdDataExchangeI;
import com.zenriza.engine.core.common.objects2.IIdDataExchange;

import java.util.HashMap;
import java.util.Map;

public class WrapperIdDataExchange implements IIdDataExchange {

    IdDataExchangeI ide;

    public WrapperIdDataExchange(IdDataExchangeI ide) {
        this.ide = ide;
    }

    public String getName() {
        return ide.name;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if(getName() != null)
            map.put("name", getName());
        return map;
    }

    public String getId() {
        return null;
    }

    public String getOrigin() {
        return null;
    }
}
