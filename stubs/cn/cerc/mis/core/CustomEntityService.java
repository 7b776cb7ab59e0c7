// Stand-in for the framework's entity service: execute reads headIn and the records of dataIn
// into the entity classes the subclass names (head in, body in, head out, body out), checks the
// head fields whose @Column is not nullable, and hands them to process.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.EntityHelper;
import cn.cerc.db.core.IHandle;

import jakarta.persistence.Column;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.ClassUtils;

public abstract class CustomEntityService<HeadIn, BodyIn, HeadOut, BodyOut> implements IService {

    protected abstract DataSet process(IHandle handle, HeadIn headIn, List<BodyIn> bodyIn)
            throws DataException;

    public DataSet execute(IHandle handle, DataSet dataIn) {
        Class<HeadIn> headClass = entityClass(0);
        Class<BodyIn> bodyClass = entityClass(1);
        DataRow head = dataIn == null ? new DataRow() : dataIn.head();
        for (Field field : EntityHelper.get(headClass).fields().values()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && !column.nullable() && !head.hasValue(field.getName())) {
                String name = column.name().isEmpty() ? field.getName() : column.name();
                return new DataSet().setMessage(String.format("%s 不允许为空", name));
            }
        }
        HeadIn headIn = EntityHelper.get(headClass).toEntity(head);
        List<BodyIn> bodyIn = new ArrayList<>();
        if (dataIn != null)
            for (DataRow row : dataIn)
                bodyIn.add(EntityHelper.get(bodyClass).toEntity(row));
        try {
            return process(handle, headIn, bodyIn);
        } catch (DataException e) {
            return new DataSet().setMessage(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> entityClass(int index) {
        Class<?> clazz = ClassUtils.getUserClass(getClass());
        while (clazz.getSuperclass() != CustomEntityService.class)
            clazz = clazz.getSuperclass();
        ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[index];
    }
}
