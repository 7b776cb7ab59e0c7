// Stand-in for the framework's permission annotation; here it is recorded, not enforced.
package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Permission {
    String GUEST = "guest";
    String USERS = "users";

    String value() default USERS;
}
