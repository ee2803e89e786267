/*
 * Turns an object graph into plain maps, lists and leaf values ready to be written as JSON.
 * serialize recurses through it: a Serialize object is first replaced by its own result, maps and
 * lists are serialized element by element with null results dropped, and classes marked with
 * ToSerialize or implementing this interface become sorted maps of their annotated fields.
 * computeName turns free text into a schema key.
 */
package com.zenriza.engine.common.swagger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public interface IOpenAPI {
    /**
     * RUNTIME retention is needed because serialize reads these annotations by reflection; on a
     * class only their presence counts, and on a field name gives the output key.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ToSerialize {
        String name() default "";
        boolean direct() default false;
        boolean keepEmptyArray() default false;
    }
    
    
    public interface Serialize {
        Object serialize();
    }
    
    static Object serialize(Object o) throws IllegalArgumentException, IllegalAccessException {
        if (o == null) {
            return null;
        } else if (o instanceof Serialize) {
            o = ((Serialize) o).serialize();
        }
        
        if (o instanceof Map) {
            // Map values are replaced in place, and entries that serialize to null are removed
            // through the iterator, so the caller's map changes; a non-empty map then falls
            // through and is returned itself.
            for (final Iterator<Map.Entry<Object,Object>> it = ((Map<Object,Object>) o).entrySet().iterator(); it.hasNext();) {
                final Map.Entry<Object,Object> entry = it.next();
                final Object serialized = serialize(entry.getValue());
                
                if (serialized == null) {
                    it.remove();
                }
                else {
                    entry.setValue(serialized);
                }
            }
            
            if (((Map<?,?>) o).size() == 0) {
                return null;
            }
        } else if (o instanceof List) {
            // Lists are copied instead, e.g. [null, {}, "x"] becomes ["x"], because an empty map
            // also serializes to null.
            final List<Object> ret = new ArrayList<>();
            
            for(final Object item: (List<?>) o) {
                final Object serialized = serialize(item);
                
                if (serialized != null) {
                    ret.add(serialized);
                }
            }
            
            if (ret.size() == 0) {
                return null;
            }
            else {
                return ret;
            }
        }
        else if ((o instanceof IOpenAPI) || (o.getClass().getAnnotation(ToSerialize.class) != null)) {
            Map<String, Object> map = new TreeMap<String, Object>();
            
            // Only fields declared on the object's own class are read, not inherited ones.
            for(Field field: o.getClass().getDeclaredFields()){
                final ToSerialize ts = field.getAnnotation(ToSerialize.class);
                
                if (ts != null) {
                    final Object fieldValue = field.get(o);
                    
                    if (fieldValue != null) {
                        if (ts.direct()) {
                            map.put(ts.name(), fieldValue);
                        }
                        else {
                            Object serializedValue = null;
                            
                            // keepEmptyArray keeps an empty list because serializing it would
                            // return null and drop the key; direct values skip recursion entirely.
                            if (ts.keepEmptyArray() && (fieldValue instanceof List) && ((List<?>)fieldValue).isEmpty()) {
                                serializedValue = fieldValue;
                            } else {
                                serializedValue = serialize(fieldValue);
                            }
                            
                            if (serializedValue != null) {
                                map.put(ts.name(), serializedValue);
                            }
                        }
                    }
                }
            }
            
            return map;
        }
        
        return o;
    }
    
    /**
     * Needs a non-empty name, since substring(0, 1) throws otherwise; e.g. "2x-y.z" gets an A
     * prefix for the leading digit, and every char that is not a Unicode letter or ASCII digit
     * becomes an underscore, giving "A2x_y_z".
     */
    static String computeName(final String name) {
        String _name = name;
        if (_name.substring(0, 1).matches("[0-9]")) {
            _name = "A" + _name;
        }
        _name = _name.replaceAll("[^\\p{L}0-9]", "_");
        
        return _name;
    }
}
