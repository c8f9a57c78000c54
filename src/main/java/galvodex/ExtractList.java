package galvodex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Can be used to extract {@link java.util.List}s from the nsObject.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface ExtractList {

    /**
     * @return the name used for extraction from the nsDictionary
     */
    String name() default "";

    /**
     * @return the type of the list
     */
    Class<?> type();
}
