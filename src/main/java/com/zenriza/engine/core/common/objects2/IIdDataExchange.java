package com.zenriza.engine.core.common.objects2;

import java.util.Map;

public interface IIdDataExchange {

    String getName();
    Map<String, Object> toMap();
    String getId();
    String getOrigin();
}
