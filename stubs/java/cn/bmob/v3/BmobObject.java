/*
 * Stand-in for the Bmob cloud backend SDK: save() stores the object's fields in the stand-in's
 * local store (Bmob.STORE) and answers with a new object id.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BmobObject {
    public void save(SaveListener<String> listener) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("className", getClass().getSimpleName());
        try {
            for (Class<?> c = getClass(); c != BmobObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    fields.put(f.getName(), f.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            listener.done(null, new BmobException(e.getMessage()));
            return;
        }
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        synchronized (Bmob.STORE) {
            Bmob.STORE.put(objectId, fields);
        }
        listener.done(objectId, null);
    }
}
