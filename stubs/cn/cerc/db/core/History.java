// Stand-in for the framework's annotation marking fields whose changes are logged.
package cn.cerc.db.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface History {
    boolean master() default false;

    boolean insert() default false;
}
